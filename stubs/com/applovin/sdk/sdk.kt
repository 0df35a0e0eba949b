// Stand-in for the AppLovin SDK (not the real SDK).
package com.applovin.sdk

import android.content.Context
import android.os.*
import com.applovin.impl.sdk.c.b

internal fun post(action: () -> Unit) { Handler(Looper.getMainLooper()).post(action) }
private var ids = 0L
internal fun nextId() = ++ids

class AppLovinSdk private constructor(val sdkKey: String, val settings: AppLovinSdkSettings, internal val context: Context) {
  interface SdkInitializationListener { fun onSdkInitialized(config: AppLovinSdkConfiguration) }
  class Core {
    private val values = HashMap<b<*>, Any?>()
    fun N() = this
    fun <T> a(key: b<T>, value: T) { values[key] = value }
  }
  val targetingData = AppLovinTargetingData()
  val adService = AppLovinAdService()
  val coreSdk = Core()
  var userIdentifier: String? = null
  private var provider: String? = null
  fun setMediationProvider(name: String?) { provider = name }
  fun getMediationProvider() = provider
  var isInitialized = false; private set
  /**
   * Posts success with no network call and no failure path, unlike AppLovin's initialization.
   */
  fun initializeSdk(listener: SdkInitializationListener?) = post { isInitialized = true; listener?.onSdkInitialized(AppLovinSdkConfiguration()) }
  companion object {
    const val VERSION = "11.8.2"
    // test knob: USD per impression of every MaxAd
    @JvmField var testRevenue = 0.001
    private val sdks = HashMap<String, AppLovinSdk>()
    @JvmStatic fun getInstance(sdkKey: String, settings: AppLovinSdkSettings, context: Context) =
      sdks.getOrPut(sdkKey + context.applicationContext.hashCode()) { AppLovinSdk(sdkKey, settings, context) }
  }
}

class AppLovinSdkSettings(context: Context?) {
  var isMuted = false
  var isVerboseLogging = false
  var initializationAdUnitIds: List<String> = emptyList()
}

object AppLovinPrivacySettings {
  private var consent = false
  private var noSell = false
  private var child = false
  @JvmStatic fun setHasUserConsent(value: Boolean, context: Context?) { consent = value }
  @JvmStatic fun hasUserConsent(context: Context?) = consent
  @JvmStatic fun setDoNotSell(value: Boolean, context: Context?) { noSell = value }
  @JvmStatic fun isDoNotSell(context: Context?) = noSell
  @JvmStatic fun setIsAgeRestrictedUser(value: Boolean, context: Context?) { child = value }
  @JvmStatic fun isAgeRestrictedUser(context: Context?) = child
}

enum class AppLovinGender { MALE, FEMALE, OTHER, UNKNOWN }
class AppLovinTargetingData { var gender = AppLovinGender.UNKNOWN; var yearOfBirth: Int? = null }
class AppLovinSdkConfiguration
class AppLovinAd(val adIdNumber: Long, val zoneId: String?)
enum class AppLovinAdSize(val width: Int, val height: Int) { BANNER(320, 50), LEADER(728, 90), MREC(300, 250) }

interface AppLovinAdLoadListener { fun adReceived(appLovinAd: AppLovinAd?); fun failedToReceiveAd(errorCode: Int) }
interface AppLovinAdClickListener { fun adClicked(ad: AppLovinAd?) }

class AppLovinAdService {
  /**
   * Ads arrive at once with no request: loadNextAd always fills, and a zone fails only when its id
   * is empty, unlike AppLovin, which fetches ads.
   */
  fun loadNextAd(size: AppLovinAdSize, listener: AppLovinAdLoadListener) = post { listener.adReceived(AppLovinAd(nextId(), null)) }
  fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener) =
    post { if (zoneId.isEmpty()) listener.failedToReceiveAd(204) else listener.adReceived(AppLovinAd(nextId(), zoneId)) }
}
