/*
 * Shows AppLovin banners without MAX, loading by zone id or, when the zone is empty, by banner
 * size. requestAd asks the ad service, which calls back adReceived or failedToReceiveAd. On the
 * first success, adReceived creates the view, renders the ad and reports it loaded. The view is
 * reused for later loads until disposeAd destroys it and clears the field.
 */
package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent

internal class AppLovinBannerAgent(private val zone: String, private val sdk: AppLovinSdk) :
    MediationBannerAgent(), AppLovinAdClickListener, AppLovinAdLoadListener {

    /**
     * Created in adReceived, not in requestAd, so if the first load fails this stays null.
     */
    private var adView: AppLovinAdView? = null
    /**
     * Reports the zone until an ad arrives, then the received ad's id number.
     */
    private var creativeIdentifier = zone

    override fun getView(): AppLovinAdView? {
        return adView
    }

    override fun requestAd() {
        // Loading by size goes through createAdSize, which throws for any sizeId other than 0 or
        // 1.
        if (zone.isEmpty()) {
            sdk.adService.loadNextAd(createAdSize(), this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    override fun failedToReceiveAd(errorCode: Int) {
        reportLoadError(errorCode)
    }

    override fun getCreativeIdentifier(): String? {
        return creativeIdentifier
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AppLovinAdView) target.destroy()
    }

    override fun pause() {
        // The view pauses before the base class and resumes after it, so the two methods run in
        // mirrored order.
        view?.pause()
        super.pause()
    }

    override fun resume() {
        super.resume()
        view?.resume()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun adReceived(appLovinAd: AppLovinAd?) {
        // A null ad is treated as a load failure with code 0.
        if (appLovinAd == null) {
            onAdFailedToLoad("Ad lost view", 0)
            return
        }
        try {
            var adView = view
            if (adView == null) {
                adView = AppLovinAdView(sdk, createAdSize(), context)
                adView.setAdClickListener(this)
                adView.layoutParams = createLayoutParams()
                this.adView = adView
                // Setting visibility and reading it back detects a system that keeps the view
                // hidden; the view is already stored, so disposeAd can still destroy it.
                adView.visibility = View.VISIBLE
                if (adView.visibility != View.VISIBLE) {
                    onAdFailedToLoad("Ad blocked by OS", 0, 360f)
                    return
                }
            }
            // The creative id is updated before rendering so it matches the ad shown; any
            // exception while building or rendering becomes a load failure.
            creativeIdentifier = appLovinAd.adIdNumber.toString()
            adView.renderAd(appLovinAd)
            onAdLoaded()
        } catch (e: Throwable) {
            onAdFailedToLoad(e.toString(), 0)
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        // view is read before adView is cleared, so the current view is the one handed to
        // destroyMainThread.
        destroyMainThread(view)
        adView = null
    }

    private fun createAdSize(): AppLovinAdSize {
        return when (sizeId) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            else -> throw Exception("Wrong size")
        }
    }
}
