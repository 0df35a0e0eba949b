package com.cleversolutions.ads.mediation

import android.content.ActivityNotFoundException
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.services.MediationRegistry
import kotlin.reflect.KClass

/**
 * One ad network: initializes its SDK once and creates its agents and bidding units.
 */
abstract class MediationAdapter(val net: String) {
    var appID = ""
    lateinit var settings: AdsSettings
    var userID = ""
    lateinit var contextService: ContextService
    lateinit var privacySettings: PrivacySettings
    var mediationExtras: Map<String, String> = emptyMap()

    /** 0 not started, 1 initializing, 2 ready, 3 failed. */
    @Volatile
    internal var status = 0
        private set
    internal var initError: String? = null
        private set
    private val waiters = ArrayList<(MediationAdapter) -> Unit>()

    /** A class of the network's SDK; an activity class must be declared in the manifest. */
    open val networkClass: KClass<out Any>?
        get() = null

    /** The SDK's version. */
    open fun getVersionAndVerify(): String = ""

    open val adapterVersion: String
        get() = ""

    /** The lowest SDK version this adapter works with. */
    open val requiredVersion: String
        get() = ""

    /** Starts the SDK; it ends with [onInitialized]. */
    abstract fun initMain()

    open fun onDebugModeChanged(debugEnabled: Boolean) {}

    open fun onMuteAdSoundsChanged(muted: Boolean) {}

    /** Bidding units are created before the SDK starts. */
    open fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit? = null

    open fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent? = null

    open fun initInterstitial(info: MediationInfo): MediationAgent? = null

    open fun initRewarded(info: MediationInfo): MediationAgent? = null

    /**
     * Calls [onDone] on the main thread once the SDK has started or failed. Without an activity to
     * start with, it waits for the next one.
     */
    internal fun initialize(onDone: (MediationAdapter) -> Unit) {
        waiters.add(onDone)
        when (status) {
            0 -> {
                status = 1
                begin()
            }
            2, 3 -> onInitialized(status == 2, initError ?: "")
        }
    }

    private fun begin() {
        try {
            initMain()
        } catch (e: ActivityNotFoundException) {
            log("Waiting for an activity")
            MediationRegistry.instance.postPending { begin() }
        } catch (e: Throwable) {
            onInitialized(false, e.toString())
        }
    }

    fun onInitialized(success: Boolean, error: String) {
        CASHandler.main {
            status = if (success) 2 else 3
            initError = if (success) null else error
            val done = waiters.toList()
            waiters.clear()
            done.forEach { it(this) }
        }
    }

    fun log(message: String) {
        if (MediationRegistry.instance.debugLogging) Log.d("CAS", "[$net] $message")
    }

    fun warning(message: String) {
        Log.w("CAS", "[$net] $message")
    }
}

/**
 * The user's privacy choices from the settings; null where not known.
 */
class PrivacySettings internal constructor(private val settings: AdsSettings) {
    fun hasConsentGDPR(net: String): Boolean? = status(settings.userConsent)

    fun isOutSaleCCPA(net: String): Boolean? = status(settings.ccpaStatus)

    fun isAppliesCOPPA(net: String): Boolean? = when (settings.taggedAudience) {
        2 -> true
        1 -> false
        else -> null
    }

    private fun status(value: Int) = when (value) {
        1 -> true
        2 -> false
        else -> null
    }
}
