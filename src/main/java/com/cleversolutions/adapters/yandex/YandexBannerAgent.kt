package com.cleversolutions.adapters.yandex

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.MobileAds

/**
 * Loads one Yandex banner view per request and receives that view's events itself.
 */
internal class YandexBannerAgent(private val placement: String) : MediationBannerAgent(),
    BannerAdEventListener {

    init {
        // Revenue for this agent is reported from onImpression through reportRevenue.
        setWaitForPayments(true)
    }

    private var view: BannerAdView? = null

    override fun disposeAd() {
        super.disposeAd()
        // The view is destroyed before the reference is cleared; clearing it first would leave the
        // old view alive and unreachable.
        destroyMainThread(getView())
        setView(null)
    }


    override fun getCreativeIdentifier() = placement

    override fun getVersionInfo(): String = MobileAds.getLibraryVersion()


    override fun onAdFailedToLoad(error: AdRequestError) {
        // A failed view is destroyed and dropped before the error is reported, so no half-loaded
        // view stays attached to the agent.
        destroyMainThread(getView())
        setView(null)
        reportLoadError(error)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is BannerAdView) {
            // The listener is detached before destroy so no late callback reaches this agent after
            // teardown.
            target.setBannerAdEventListener(null)
            target.destroy()
        }
    }

    override fun onImpression(impressionData: ImpressionData?) {
        reportRevenue(impressionData)
    }

    override fun onLeftApplication() {
        // Called when a user is about to leave your application as a result of an ad
        // Stop the ad rotation timer here.
        setRefreshTimerPause(true)
    }

    override fun onRequestMainThread() {
        // Any previous view is torn down first; a failure there is only logged so the new request
        // still goes ahead.
        var view = getView()
        if (view != null) {
            try {
                view.setBannerAdEventListener(null)
                view.destroy()
            } catch (th: Throwable) {
                warning("Destroy view: $th")
            }
        }
        setView(null)

        // Creating a new banner view container
        view = BannerAdView(getContext())
        view.visibility = View.VISIBLE

        // Custom validation of the visibility of the being placed view.
        if (view.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }

        // The view is stored only after the visibility check passes, so a throw above leaves the
        // agent with no view.
        setView(view)

        // Pass unit ID into the view
        view.setAdUnitId(resolveAdUnitId())

        // Pass size into the view
        view.setAdSize(AdSize.flexibleSize(getSize().width, getSize().height))

        // Subscribe to events
        view.setBannerAdEventListener(this)

        // Layout params are set before loadAd so the view is fully configured when the request
        // starts.
        view.layoutParams = createAdaptiveLayout()

        // Execute a new ad request with the locally generated request.
        view.loadAd(createAdRequest())
    }

    override fun onReturnedToApplication() {
        // Called when the user returned to the application after closing landing page or another app.
        // Resume the ads rotation.
        setRefreshTimerPause(false)
    }

    override fun requestAd() {
        requestMainThread()
    }

    private fun resolveAdUnitId(): String {
        // Outside demo mode the placement is the unit ID; in demo mode size id 1 gives 728x90, 2
        // gives 300x250 and any other value 320x50.
        if (!isDemo()) return placement
        return when (getSizeId()) {
            1 -> "R-M-DEMO-728x90"
            2 -> "R-M-DEMO-300x250"
            else -> "R-M-DEMO-320x50"
        }
    }

    override fun getView(): BannerAdView? = view

    fun setView(view: BannerAdView?) {
        this.view = view
    }
}
