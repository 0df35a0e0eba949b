// Stand-in for the AppLovin SDK (not the real SDK).
package com.applovin.sdk

import android.content.Context
import android.os.*
import com.applovin.impl.sdk.c.b

internal fun post(r: () -> Unit) { Handler(Looper.getMainLooper()).post(r) }
private var ids = 0L
internal fun nextId() = ++ids

class AppLovinSdk private constructor(val sdkKey: String, val settings: AppLovinSdkSettings, internal val context: Context) {
  interface SdkInitializationListener { fun onSdkInitialized(config: AppLovinSdkConfiguration) }
  class Core {
    private val m = HashMap<b<*>, Any?>()
    fun N() = this
    fun <T> a(key: b<T>, v: T) { m[key] = v }
  }
  val targetingData = AppLovinTargetingData()
  val adService = AppLovinAdService()
  val coreSdk = Core()
  var userIdentifier: String? = null
  private var provider: String? = null
  fun setMediationProvider(p: String?) { provider = p }
  fun getMediationProvider() = provider
  var isInitialized = false; private set
  fun initializeSdk(l: SdkInitializationListener?) = post { isInitialized = true; l?.onSdkInitialized(AppLovinSdkConfiguration()) }
  companion object {
    const val VERSION = "11.8.2"
    // test knob: USD per impression of every MaxAd
    @JvmField var testRevenue = 0.001
    private val sdks = HashMap<String, AppLovinSdk>()
    @JvmStatic fun getInstance(k: String, s: AppLovinSdkSettings, c: Context) = sdks.getOrPut(k + c.applicationContext.hashCode()) { AppLovinSdk(k, s, c) }
  }
}

class AppLovinSdkSettings(c: Context?) {
  var isMuted = false
  var isVerboseLogging = false
  var initializationAdUnitIds: List<String> = emptyList()
}

object AppLovinPrivacySettings {
  private var consent = false
  private var noSell = false
  private var child = false
  @JvmStatic fun setHasUserConsent(v: Boolean, c: Context?) { consent = v }
  @JvmStatic fun hasUserConsent(c: Context?) = consent
  @JvmStatic fun setDoNotSell(v: Boolean, c: Context?) { noSell = v }
  @JvmStatic fun isDoNotSell(c: Context?) = noSell
  @JvmStatic fun setIsAgeRestrictedUser(v: Boolean, c: Context?) { child = v }
  @JvmStatic fun isAgeRestrictedUser(c: Context?) = child
}

enum class AppLovinGender { MALE, FEMALE, OTHER, UNKNOWN }
class AppLovinTargetingData { var gender = AppLovinGender.UNKNOWN; var yearOfBirth: Int? = null }
class AppLovinSdkConfiguration
class AppLovinAd(val adIdNumber: Long, val zoneId: String?)
enum class AppLovinAdSize(val width: Int, val height: Int) { BANNER(320, 50), LEADER(728, 90), MREC(300, 250) }

interface AppLovinAdLoadListener { fun adReceived(appLovinAd: AppLovinAd?); fun failedToReceiveAd(errorCode: Int) }
interface AppLovinAdClickListener { fun adClicked(ad: AppLovinAd?) }

class AppLovinAdService {
  fun loadNextAd(s: AppLovinAdSize, l: AppLovinAdLoadListener) = post { l.adReceived(AppLovinAd(nextId(), null)) }
  fun loadNextAdForZoneId(z: String, l: AppLovinAdLoadListener) =
    post { if (z.isEmpty()) l.failedToReceiveAd(204) else l.adReceived(AppLovinAd(nextId(), z)) }
}
