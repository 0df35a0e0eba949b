/*
 * Loading runs on the main thread: a new InterstitialAd for the slot gets this agent as its
 * listener and loads from the unit's markup. isAdCached needs both the base state and an ad
 * object. A show with no ad reports "Ad not ready". The pending billing notice goes out in
 * onDisplay, just before onAdShown, so it follows an actual display rather than the show call.
 * Disposal destroys the ad through destroyMainThread.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.InterstitialAd

/**
 * Loads the won bid's ad by its markup; the pending billing notice goes out when it is shown.
 */
internal class InterstitialAgent(private val slotId: Int, private val unit: MyTargetBiddingUnit) :
    MediationAgent(), InterstitialAd.InterstitialAdListener {

    private var ad: InterstitialAd? = null

    override fun getVersionInfo() = "5.16.4"

    override fun isAdCached() = super.isAdCached() && ad != null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = InterstitialAd(slotId, context)
        ad.setListener(this)
        this.ad = ad
        ad.loadFromBid(unit.getAdMarkup())
    }

    override fun showAd() {
        val ad = ad
        if (ad == null) showFailed("Ad not ready") else ad.show()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(ad)
        ad = null
    }

    override fun onDestroyMainThread(target: Any) {
        if (target is InterstitialAd) target.destroy()
    }

    override fun onLoad(ad: InterstitialAd) = onAdLoaded()

    /**
     * Any missing ad is reported with code 3 and the SDK's reason text.
     */
    override fun onNoAd(reason: String, ad: InterstitialAd) = onAdFailedToLoad(reason, 3)

    override fun onClick(ad: InterstitialAd) = onAdClicked()

    override fun onDisplay(ad: InterstitialAd) {
        // Sent before onAdShown, so the notice precedes the shown event the app receives.
        unit.sendPendingWinNotice()
        onAdShown()
    }

    override fun onDismiss(ad: InterstitialAd) = onAdClosed()

    /**
     * Video completion is ignored; interstitials report no completion.
     */
    override fun onVideoCompleted(ad: InterstitialAd) {}
}
