package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.basement.CASEvent

interface MediationManager {
    val managerID: String

    /** Load results of every ad type. */
    val onAdLoadEvent: CASEvent<AdLoadCallback>

    /** Shown in a banner when no network fills. */
    var lastPageAdContent: LastPageAdContent?

    fun loadInterstitial()
    fun loadRewardedAd()
    fun isInterstitialReady(): Boolean
    fun isRewardedAdReady(): Boolean
    fun showInterstitial(activity: Activity, callback: AdCallback)
    fun showRewardedAd(activity: Activity, callback: AdCallback)

    /** Loads a banner and refreshes it on a timer; each view reaches the [listener]. */
    fun loadBanner(size: AdSize, listener: AdViewListener)

    /** Shows an interstitial when the user returns to the app from background. */
    fun enableAppReturnAds(callback: AdCallback)
    fun disableAppReturnAds()
    fun skipNextAppReturnAds()
}
