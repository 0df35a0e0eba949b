/*
 * Follows the same load path as the interstitial agent: a RewardedAd built on the main thread
 * loads from the unit's markup, and the agent listens to it. The billing notice goes out on
 * display, right before onAdShown. The SDK's reward callback becomes onAdCompleted, which is where
 * the app's completion event comes from. Showing without an ad reports "Ad not ready".
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd

/**
 * Loads the won bid's ad by its markup; the pending billing notice goes out when it is shown.
 */
internal class RewardedAgent(private val slotId: Int, private val unit: MyTargetBiddingUnit) :
    MediationAgent(), RewardedAd.RewardedAdListener {

    private var ad: RewardedAd? = null

    override fun getVersionInfo() = "5.16.4"

    override fun isAdCached() = super.isAdCached() && ad != null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = RewardedAd(slotId, context)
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
        if (target is RewardedAd) target.destroy()
    }

    override fun onLoad(ad: RewardedAd) = onAdLoaded()

    /**
     * Any missing ad is reported with code 3 and the SDK's reason text.
     */
    override fun onNoAd(reason: String, ad: RewardedAd) = onAdFailedToLoad(reason, 3)

    override fun onClick(ad: RewardedAd) = onAdClicked()

    override fun onDisplay(ad: RewardedAd) {
        // The notice is sent on the actual display, before the shown event.
        unit.sendPendingWinNotice()
        onAdShown()
    }

    /**
     * Only the fact that the reward was earned is passed on; the Reward object's contents are
     * dropped.
     */
    override fun onReward(reward: Reward, ad: RewardedAd) = onAdCompleted()

    override fun onDismiss(ad: RewardedAd) = onAdClosed()
}
