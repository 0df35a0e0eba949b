/*
 * Loads an AdMob native ad and serves it as a banner view for the mediation layer. requestAd moves
 * to the main thread, where onRequestMainThread starts an AdMobNativeLoader and keeps it. When the
 * loader reports a load, onAdLoaded builds the NativeAdView from it or turns the missing view into
 * a failure. disposeAd releases the loader and clears both references.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

internal class AdMobBannerAgent(
    private val adUnit: String,
    private val request: AdRequest.Builder
) : MediationBannerAgent() {
    init {
        setWaitForPayments(true)
    }

    private var view: NativeAdView? = null

    override fun getView() = view
    private var loader: AdMobNativeLoader? = null

    override fun disposeAd() {
        super.disposeAd()
        loader?.release()
        loader = null
        view = null
    }

    override fun getCreativeIdentifier(): String? {
        return loader?.getResponseId()
    }

    override fun getVersionInfo(): String {
        return "21.5.0"
    }

    override fun onAdLoaded() {
        // buildNativeAdView returns null when the loader holds no ad, so that case becomes a load
        // failure with code 0 instead of a success.
        view = loader?.buildNativeAdView(context, size)
        if (view == null) {
            onAdFailedToLoad("Ad not found", 0)
        } else
            super.onAdLoaded()
    }

    override fun onRequestMainThread() {
        // The loader is kept as soon as the request starts, so disposeAd can release it before the
        // ad arrives; only sizeId 2 asks for multiple images.
        loader = AdMobNativeLoader(this).load(
            adUnit,
            request.build(),
            NativeAdOptions.Builder()
                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .setRequestMultipleImages(sizeId == 2) // MREC
                .build()
        )
    }

    override fun requestAd() {
        requestMainThread()
    }
}
