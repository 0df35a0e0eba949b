/*
 * Connects AdMob to the mediation layer. initMain applies the muted-sound setting, then starts
 * MobileAds with this adapter as its completion listener, and the adapter counts as initialized
 * only once that callback arrives. Later changes to muting go straight to MobileAds. Banner and
 * rewarded placements get agents built from the placement identifier and a fresh
 * AdRequest.Builder.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.reflect.KClass

class AdMobAdapter : MediationAdapter("AdMob"), OnInitializationCompleteListener {
    override val networkClass: KClass<out Any>
        get() = MobileAds::class

    /** The SDK version the agents report. */
    override fun getVersionAndVerify(): String = "21.5.0"

    override val adapterVersion: String
        get() = "21.5.0.0"

    override val requiredVersion: String
        get() = "21.5.0"

    override fun initMain() {
        // Muting is applied before initialize, so it already holds when the SDK starts.
        MobileAds.setAppMuted(settings.mutedAdSounds)
        MobileAds.initialize(contextService.context, this)
    }

    /**
     * The status is not inspected; any completion is reported as a success with no message.
     */
    override fun onInitializationComplete(status: InitializationStatus) {
        onInitialized(true, "")
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        MobileAds.setAppMuted(muted)
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        AdMobBannerAgent(info.identifier, AdRequest.Builder())

    override fun initRewarded(info: MediationInfo): MediationAgent =
        AdMobRewardedAgent(info.identifier, AdRequest.Builder())
}
