/*
 * Loads and shows an AdMob rewarded ad for the mediation layer. requestAd moves to the main
 * thread, where onRequestMainThread calls the overridable loadAd with a callback that stores the
 * ad and reports success, or passes the error to AdMobEventReporter. showAd attaches
 * AdMobRewardedCallback for full-screen and paid events and uses the agent as the reward listener,
 * so a granted reward becomes onAdCompleted. disposeAd detaches the callback and drops the ad.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

open class AdMobRewardedAgent(
    private val adUnit: String,
    private val request: AdRequest.Builder
) : MediationAgent(), OnUserEarnedRewardListener {
    init {
        setWaitForPayments(true)
    }

    private var ad: RewardedAd? = null
    private val callback = AdMobRewardedCallback(this)

    /**
     * The only open member, so a subclass can replace the AdMob load call while the rest of the
     * flow stays fixed.
     */
    protected open fun loadAd(
        context: Context,
        adUnit: String,
        request: AdRequest.Builder,
        callback: RewardedAdLoadCallback
    ) {
        RewardedAd.load(context, adUnit, request.build(), callback)
    }

    fun setAd(ad: RewardedAd?) {
        this.ad = ad
    }

    final override fun disposeAd() {
        // The callback is cleared before the reference is dropped, so a disposed ad no longer
        // sends events to this agent.
        ad?.apply { fullScreenContentCallback = null }
        ad = null
        super.disposeAd()
    }

    final override fun getCreativeIdentifier(): String? {
        return ad?.responseInfo?.responseId
    }

    final override fun getVersionInfo(): String {
        return "21.5.0"
    }

    final override fun isAdCached(): Boolean {
        // Counts as cached only when the base check passes and an ad is stored.
        return super.isAdCached() && ad != null
    }

    final override fun onRequestMainThread() {
        loadAd(contextService.context, adUnit, request, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                setAd(ad)
                this@AdMobRewardedAgent.onAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                AdMobEventReporter.reportLoadError(this@AdMobRewardedAgent, error)
            }
        })
    }

    final override fun onUserEarnedReward(reward: RewardItem) {
        onAdCompleted()
    }

    final override fun requestAd() {
        requestMainThread()
    }

    final override fun showAd() {
        // Uses a local copy so the null check and the calls below act on the same ad.
        val ad = ad
        if (ad == null) {
            showFailed("Ad not ready")
            return
        }
        ad.fullScreenContentCallback = callback
        ad.setOnPaidEventListener(callback)
        ad.show(findActivity(), this)
    }
}
