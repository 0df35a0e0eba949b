/*
 * Loads and shows MAX rewarded ads, reusing the MAX callbacks of AppLovinMaxAgent and adding the
 * reward callback. requestAd gets the MAX instance for the unit id, registers this agent as
 * listener and loads it. showAd checks readiness before showing.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

internal class AppLovinRewardedAgent(unit: AppLovinBiddingUnit) : AppLovinMaxAgent(unit),
    MaxRewardedAdListener {

    private var rewardedAd: MaxRewardedAd? = null

    override fun isAdCached(): Boolean {
        // The ad counts as cached only if the base class agrees and a MAX ad object exists.
        return super.isAdCached() && rewardedAd != null
    }

    override fun requestAd() {
        val ad = MaxRewardedAd.getInstance(
            adUnit.getUnitId(),
            adUnit.getAppLovinSdk(),
            findActivity()
        )
        ad.setListener(this)
        ad.setRevenueListener(this)
        rewardedAd = ad
        adUnit.resetMediationProperty()
        ad.loadAd()
    }

    override fun showAd() {
        val ad = rewardedAd
        // A null or not-ready ad fails the show without calling the SDK.
        if (ad == null || !ad.isReady) {
            showFailed("Ad not ready")
            return
        }
        // The SDK gets the current activity just before showing, which may differ from the one
        // used at request time.
        MaxRewardedAd.updateActivity(findActivity())
        ad.showAd()
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {}

    override fun onRewardedVideoCompleted(ad: MaxAd?) {}

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // Completion is signalled only when the reward is granted, not when the video finishes.
        onAdCompleted()
    }
}
