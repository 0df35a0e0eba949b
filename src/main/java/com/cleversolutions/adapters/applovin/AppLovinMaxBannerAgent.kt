/*
 * Loads and shows MAX banner, leader and MREC ads for a bidding unit, with MAX auto-refresh kept
 * off. requestAd builds and configures a new MaxAdView, then calls requestMainThread; loadAd
 * itself is issued only in onRequestMainThread. Load callbacks store the MaxAd and report either
 * to the framework or to the bidding unit. Expand and collapse events pause and resume the
 * framework's refresh timer. disposeAd destroys the view and clears the field.
 */
package com.cleversolutions.adapters.applovin

import android.graphics.Color
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal class AppLovinMaxBannerAgent(private val adUnit: AppLovinBiddingUnit) : MediationBannerAgent(),
    MaxAdViewAdListener, AdStateHolder, MaxAdRevenueListener {

    private var adView: MaxAdView? = null
    override var maxAd: MaxAd? = null
    override var mediationInfo: MediationInfo? = null

    init {
        waitForPayments = true
    }

    /**
     * sizeId 1 maps to LEADER and 2 to MREC; 0 and any other value map to BANNER.
     */
    private fun createAdFormat(): MaxAdFormat {
        return when (sizeId) {
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> MaxAdFormat.BANNER
        }
    }

    override fun requestAd() {
        // Each request builds a new view tied to the activity found at that moment.
        val banner = MaxAdView(adUnit.getUnitId(), createAdFormat(), adUnit.getAppLovinSdk(), findActivity())
        banner.setListener(this)
        banner.setRevenueListener(this)
        banner.layoutParams = createLayoutParams()
        banner.setBackgroundColor(Color.TRANSPARENT)
        banner.setExtraParameter("auto_retries_disabled", "true")
        banner.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        // Auto-refresh is stopped before the first load, so reloads happen only through new
        // requests.
        banner.stopAutoRefresh()
        adView = banner
        requestMainThread()
    }

    override fun getView(): MaxAdView? {
        return adView
    }

    @Throws(Error::class)
    override fun onRequestMainThread() {
        // Throws if the view was cleared before this runs; a view the system keeps hidden throws
        // an Error with "Ad blocked by OS".
        val banner = view!!
        banner.visibility = View.VISIBLE
        if (banner.visibility != View.VISIBLE) throw Error("Ad blocked by OS")
        // The unit's mediation state is reset right before each load.
        adUnit.resetMediationProperty()
        banner.loadAd()
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MaxAdView) target.destroy()
    }

    override fun getCreativeIdentifier(): String? {
        return maxAd?.creativeId
    }

    override fun getIdentifier(): String? {
        return mediationInfo?.getIdentifier() ?: super.getIdentifier()
    }

    override fun getNetwork(): String? {
        return mediationInfo?.getNet() ?: adUnit.demandSource
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdLoaded(ad: MaxAd) {
        // Refresh is stopped again after each outcome, so it stays off after every load.
        view?.stopAutoRefresh()
        maxAd = ad
        onAdLoaded()
    }

    override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
        view?.stopAutoRefresh()
        maxAd = null
        adUnit.reportError(this, maxError)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, maxError: MaxError?) {
        // A display failure is reported as a load failure with code 0, because banners have no
        // separate show step here.
        onAdFailedToLoad("${maxError?.code} : ${maxError?.message}", 0)
    }

    override fun onAdExpanded(ad: MaxAd?) {
        // While the ad is expanded the refresh timer is paused; onAdCollapsed resumes it.
        refreshTimerPause = true
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        refreshTimerPause = false
    }

    /**
     * Shown and hidden events need no handling for banners.
     */
    override fun onAdDisplayed(ad: MaxAd?) {}

    override fun onAdHidden(ad: MaxAd?) {}

    override fun disposeAd() {
        super.disposeAd()
        // view is read before adView is cleared, so the existing MaxAdView is the one destroyed.
        destroyMainThread(view)
        adView = null
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        reportRevenue(ad)
    }
}
