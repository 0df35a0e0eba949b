/*
 * Loads and shows a Pangle interstitial for one slot. requestAd starts an asynchronous load;
 * onAdLoaded stores the ad, while onError and a null ad are routed to the PangleErrors helpers.
 * showAd attaches the interaction listener and shows the ad on the activity from findActivity. The
 * SDK's show and dismiss callbacks are forwarded as onAdShown and onAdClosed, and the ad is
 * exposed to bidding through PangleAdProvider.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.cleversolutions.ads.mediation.MediationAgent

class PangleInterstitialAgent(private val slotId: String) : MediationAgent(),
	PAGInterstitialAdLoadListener, PAGInterstitialAdInteractionListener, PangleAdProvider {
	/**
	 * Written by a successful load and cleared by disposeAd; isAdCached, showAd and the provider
	 * properties read it.
	 */
	private var interstitialAd: PAGInterstitialAd? = null

	override val ad: PangleAd?
		get() = interstitialAd

	override fun onAdLoaded(ad: PAGInterstitialAd?) {
		if (ad == null) {
			reportLostInstance(this)
		} else {
			this.interstitialAd = ad
			onAdLoaded()
		}
	}

	override fun onError(code: Int, message: String) {
		reportError(this, code, message)
	}

	override val bidding: PAGClientBidding?
		get() = interstitialAd

	override fun isAdCached(): Boolean {
		// Requires both the base cached state and a stored ad.
		return super.isAdCached() && interstitialAd != null
	}

	override fun requestAd() {
		val request = PAGInterstitialRequest()
		PAGInterstitialAd.loadAd(slotId, request, this)
	}

	override fun showAd() {
		val ad = interstitialAd
		if (ad == null) {
			// Calling this before a load or after disposeAd reports a show failure rather than
			// throwing.
			showFailed("Ad not ready")
		} else {
			// Attached just before show, so interaction callbacks arrive only for ads that are
			// actually shown.
			ad.adInteractionListener = this
			ad.show(findActivity())
		}
	}

	override fun onAdShowed() {
		onAdShown()
	}

	override fun onAdDismissed() {
		onAdClosed()
	}

	// ======== Lifecycle ========

	override fun disposeAd() {
		super.disposeAd()
		// After this, isAdCached is false and showAd reports "Ad not ready".
		interstitialAd = null
	}

	override fun getVersionInfo(): String {
		return PAGSdk.getSDKVersion()
	}

	override fun getCreativeIdentifier(): String? {
		return interstitialAd?.mediaExtraInfo?.get("tag_id") as? String
	}
}
