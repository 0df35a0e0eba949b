/*
 * Loads a Pangle banner for one slot, with the size picked from sizeId, and the agent itself
 * serves as both the load and the interaction listener. A successful load stores the ad and then
 * calls onAdLoaded(). The same ad is exposed as PangleAd and PAGClientBidding through
 * PangleAdProvider, so the bidding unit can read its price and send win or loss notices. disposeAd
 * passes the ad to destroyMainThread, and the onDestroyMainThread override destroys it. Load
 * failures go through the shared helpers in PangleErrors.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent

class PangleBannerAgent(private val slotId: String) : MediationBannerAgent(), PAGBannerAdLoadListener,
	PAGBannerAdInteractionListener, PangleAdProvider {
	/**
	 * Set only by a successful load and cleared in disposeAd; getView, getCreativeIdentifier and
	 * both provider properties read it, so they return null before a load or after disposal.
	 */
	private var bannerAd: PAGBannerAd? = null

	override val ad: PangleAd?
		get() = bannerAd

	override fun onAdLoaded(ad: PAGBannerAd?) {
		// A null ad in the success callback is not stored; it is reported as a load failure
		// instead.
		if (ad == null) {
			reportLostInstance(this)
		} else {
			// The interstitial and rewarded agents attach their listener in showAd, but the banner
			// attaches it here at load time.
			ad.adInteractionListener = this
			this.bannerAd = ad
			onAdLoaded()
		}
	}

	override fun onError(code: Int, message: String) {
		reportError(this, code, message)
	}

	override val bidding: PAGClientBidding?
		get() = bannerAd

	override fun requestAd() {
		// Size id 1 is the 728x90 leaderboard, 2 the 300x250 rectangle, anything else the 320x50 banner
		val size = when (sizeId) {
			1 -> PAGBannerSize.BANNER_W_728_H_90
			2 -> PAGBannerSize.BANNER_W_300_H_250
			else -> PAGBannerSize.BANNER_W_320_H_50
		}
		val request = PAGBannerRequest(size)
		// The result arrives later in onAdLoaded or onError, both implemented by this agent.
		PAGBannerAd.loadAd(slotId, request, this)
	}

	override fun onDestroyMainThread(target: Any) {
		super.onDestroyMainThread(target)
		// Only PAGBannerAd targets are destroyed here; any other target gets just the base
		// handling.
		if (target is PAGBannerAd) {
			target.destroy()
		}
	}

	override fun onAdShowed() {
	}

	override fun onAdDismissed() {

	}

	// ======== Lifecycle ========

	override fun disposeAd() {
		super.disposeAd()
		// The ad is destroyed through destroyMainThread, which leads to onDestroyMainThread above;
		// the field is then cleared so getView returns null.
		destroyMainThread(bannerAd)
		bannerAd = null
	}

	override fun getVersionInfo(): String {
		return PAGSdk.getSDKVersion()
	}

	override fun getCreativeIdentifier(): String? {
		// Returns null when no ad is loaded, when the key is absent, or when the value is not a
		// String.
		return bannerAd?.mediaExtraInfo?.get("tag_id") as? String
	}

	override fun getView(): View? {
		return bannerAd?.bannerView
	}
}
