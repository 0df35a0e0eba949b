/*
 * Wraps one AdMob native ad request for a MediationAgent and acts as its load, click and
 * paid-event listener. Load results and release requests are both handed to run on the main thread
 * through CASHandler, and state records which of them is pending. After a load, buildNativeAdView
 * renders the ad into a CASNativeView and wraps it in an AdMob NativeAdView whose asset views
 * point at the rendered children. Load errors and revenue go to AdMobEventReporter, and clicks go
 * straight to the agent.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.nativead.CASNativeView
import com.cleversolutions.basement.CASHandler
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

internal class AdMobNativeLoader(
    private val agent: MediationAgent
) : AdListener(), NativeAd.OnNativeAdLoadedListener, OnPaidEventListener, Runnable {
    private var nativeAd: NativeAd? = null
    private var adView: View? = null
    /**
     * Set before run is posted; run acts on the value once and sets it back to 0, so a second post
     * with nothing pending does nothing.
     */
    private var state = 0 // 0 - idle, 1 - release, 2 - loaded

    fun load(
        adUnit: String,
        request: AdRequest,
        options: NativeAdOptions
    ): AdMobNativeLoader {
        AdLoader.Builder(agent.context, adUnit)
            .withNativeAdOptions(options)
            .forNativeAd(this)
            .withAdListener(this)
            .build()
            .loadAd(request)
        // Returns itself so the caller can keep the loader for release and getResponseId.
        return this
    }

    fun buildNativeAdView(context: Context, size: AdSize): NativeAdView? {
        // Null until onNativeAdLoaded has stored an ad, and again after run handles a release.
        val ad = nativeAd ?: return null
        // Revenue is reported only once a view has been built for the ad.
        ad.setOnPaidEventListener(this)
        val view = CASNativeView(context)
        view.renderAd(AdMobNativeAdData(ad), size)
        adView = view
        // Each asset view of the rendered CASNativeView that exists is registered on the wrapper,
        // and missing ones stay unset; mediaView must be an AdMob MediaView or the cast throws.
        val res = NativeAdView(context)
        res.layoutParams = ViewGroup.LayoutParams(view.layoutParams)
        if (view.headlineView != null) {
            res.headlineView = view.headlineView
        }
        if (view.bodyView != null) {
            res.bodyView = view.bodyView
        }
        if (view.mediaView != null) {
            res.mediaView = view.mediaView as MediaView
        }
        if (view.callToActionView != null) {
            res.callToActionView = view.callToActionView
        }
        if (view.iconView != null) {
            res.iconView = view.iconView
        }
        if (view.advertiserView != null) {
            res.advertiserView = view.advertiserView
        }
        if (view.storeView != null) {
            res.storeView = view.storeView
        }
        if (view.priceView != null) {
            res.priceView = view.priceView
        }
        if (view.starRatingView != null) {
            res.starRatingView = view.starRatingView
        }
        // The ad is attached after the asset views are set, which is the order AdMob expects.
        res.nativeAd = ad
        res.addView(view, view.layoutParams)
        return res
    }

    fun release() {
        // The ad is destroyed later, in run on the main thread, not here.
        state = 1
        CASHandler.main(this)
    }

    fun getResponseId(): String? {
        return nativeAd?.responseInfo?.responseId
    }

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // Only reports the error; state stays unchanged and nothing is posted.
        AdMobEventReporter.reportLoadError(agent, error)
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        state = 2
        CASHandler.main(this)
    }

    override fun onPaidEvent(value: AdValue) {
        AdMobEventReporter.reportRevenue(agent, value)
    }

    /**
     * Runs on the main thread. State 1 destroys the ad and drops it and the view, and state 2
     * tells the agent the load finished, which leads the banner agent to call buildNativeAdView.
     */
    override fun run() {
        when (state) {
            1 -> {
                nativeAd?.destroy()
                nativeAd = null
                adView = null
            }
            2 -> agent.onAdLoaded()
        }
        state = 0
    }
}
