/*
 * Loads and shows a Yandex rewarded ad for one placement. It registers itself as the ad's listener
 * and turns Yandex callbacks into agent events. A request creates a new RewardedAd on the
 * main-thread path, starts loading and keeps it. Load errors and disposal destroy it and clear the
 * field. Impressions report revenue. A granted reward triggers onAdCompleted, separate from the
 * later dismissal, which maps to onAdClosed.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

internal class YandexRewardedAgent(
    private val placement: String
) : MediationAgent(), RewardedAdEventListener {

    init {
        setWaitForPayments(true)
    }

    private var ad: RewardedAd? = null

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(ad)
        ad = null
    }


    override fun getCreativeIdentifier() = placement

    override fun getVersionInfo(): String = MobileAds.getLibraryVersion()

    /**
     * Needs both the base cached state and a held ad object. The field becomes null after a
     * failure or dispose.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && ad != null

    override fun isShowWithoutNetwork() = false

    override fun onAdDismissed() {
        onAdClosed()
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        // The ad is destroyed before the field is nulled, so the failed instance still reaches
        // onDestroyMainThread.
        destroyMainThread(ad)
        ad = null
        reportLoadError(error)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is RewardedAd) {
            target.destroy()
        }
    }

    override fun onImpression(impressionData: ImpressionData?) {
        reportRevenue(impressionData)
    }

    override fun onLeftApplication() {
        // Called when a user is about to leave your application as a result of an ad
    }

    override fun onRequestMainThread() {
        val ad = RewardedAd(getContextService().getContext())
        ad.setAdUnitId(placement)
        ad.setRewardedAdEventListener(this)
        ad.loadAd(createAdRequest())
        this.ad = ad
    }

    override fun onReturnedToApplication() {
        // Called when the user returned to the application after closing landing page or another app.
    }

    override fun onRewarded(reward: Reward) {
        // The reward contents are ignored. Any reward callback only marks the ad completed.
        onAdCompleted()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd() {
        val ad = ad
        // A missing ad, or one whose isLoaded is still false, is reported through showFailed
        // instead of being shown.
        if (ad == null || !ad.isLoaded) {
            showFailed("Ad not ready")
        } else {
            ad.show()
        }
    }
}
