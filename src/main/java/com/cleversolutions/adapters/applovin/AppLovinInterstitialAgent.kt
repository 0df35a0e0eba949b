/*
 * Each request builds a new MaxInterstitialAd from the unit's id, its SDK instance and the current
 * activity, sets this agent as both its listener and its revenue listener, and loads it. A show is
 * attempted only when the ad object exists and reports ready. Disposal hands the ad to
 * destroyMainThread, and onDestroyMainThread destroys it.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.ads.MaxInterstitialAd

internal class AppLovinInterstitialAgent(unit: AppLovinBiddingUnit) : AppLovinMaxAgent(unit) {

    private var interstitialAd: MaxInterstitialAd? = null

    override fun isAdCached(): Boolean {
        // Both conditions must hold: the base state and an existing ad object.
        return super.isAdCached() && interstitialAd != null
    }

    override fun requestAd() {
        val ad = MaxInterstitialAd(adUnit.getUnitId(), adUnit.getAppLovinSdk(), findActivity())
        ad.setListener(this)
        ad.setRevenueListener(this)
        interstitialAd = ad
        adUnit.resetMediationProperty()
        ad.loadAd()
    }

    override fun showAd() {
        val ad = interstitialAd
        if (ad == null || !ad.isReady) {
            showFailed("Ad not ready")
            return
        }
        ad.showAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitialAd)
        // Cleared right after the hand-off, so a later show reports "Ad not ready".
        interstitialAd = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MaxInterstitialAd) target.destroy()
    }
}
