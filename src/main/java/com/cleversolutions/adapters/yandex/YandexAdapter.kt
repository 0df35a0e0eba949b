/*
 * Starts the Yandex SDK. It first passes GDPR consent and the age restriction to MobileAds, each
 * only when the privacy settings know it, and turns on logging from debug mode. It then
 * initializes with this adapter as the listener. The completion callback always reports success,
 * since no failure path exists here. Banner, interstitial and rewarded agents are built from the
 * placement identifier alone.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.common.MobileAds
import kotlin.reflect.KClass

class YandexAdapter : MediationAdapter("Yandex"), InitializationListener {
    override val networkClass: KClass<out Any>
        get() = MobileAds::class

    override fun getVersionAndVerify(): String = MobileAds.getLibraryVersion()

    override val adapterVersion: String
        get() = "5.10.0.0"

    override val requiredVersion: String
        get() = "5.10.0"

    override fun initMain() {
        // Privacy values are applied before initialize is called; a null value leaves the SDK's
        // own default in place.
        privacySettings.hasConsentGDPR(net)?.let { MobileAds.setUserConsent(it) }
        privacySettings.isAppliesCOPPA(net)?.let { MobileAds.setAgeRestrictedUser(it) }
        MobileAds.enableLogging(settings.debugMode)
        MobileAds.initialize(contextService.context, this)
    }

    override fun onInitializationCompleted() {
        onInitialized(true, "")
    }

    /**
     * Debug changes made after startup reach Yandex logging here.
     */
    override fun onDebugModeChanged(debugEnabled: Boolean) {
        MobileAds.enableLogging(debugEnabled)
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent = YandexBannerAgent(info.identifier)

    override fun initInterstitial(info: MediationInfo): MediationAgent = YandexInterstitialAgent(info.identifier)

    override fun initRewarded(info: MediationInfo): MediationAgent = YandexRewardedAgent(info.identifier)
}
