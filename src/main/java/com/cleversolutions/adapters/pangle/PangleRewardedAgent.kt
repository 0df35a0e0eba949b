/*
 * Loads and shows a Pangle rewarded ad for one slot, following the same path as the interstitial
 * agent. requestAd loads asynchronously, onAdLoaded stores the ad, and failures are routed through
 * the PangleErrors helpers. showAd attaches the interaction listener before showing. The SDK's
 * show, dismiss and reward callbacks become onAdShown, onAdClosed and onAdCompleted, and the ad is
 * exposed to bidding through PangleAdProvider.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.cleversolutions.ads.mediation.MediationAgent

class PangleRewardedAgent(private val slotId: String) : MediationAgent(),
	PAGRewardedAdLoadListener, PAGRewardedAdInteractionListener, PangleAdProvider {
	/**
	 * Set only by a successful load; isAdCached, showAd, getCreativeIdentifier and the provider
	 * properties read it.
	 */
	private var rewardedAd: PAGRewardedAd? = null

	override val ad: PangleAd?
		get() = rewardedAd

	override fun onAdLoaded(ad: PAGRewardedAd?) {
		if (ad == null) {
			reportLostInstance(this)
		} else {
			this.rewardedAd = ad
			onAdLoaded()
		}
	}

	override fun onError(code: Int, message: String) {
		reportError(this, code, message)
	}

	override val bidding: PAGClientBidding?
		get() = rewardedAd

	override fun isAdCached(): Boolean {
		// Requires both the base cached state and a stored ad.
		return super.isAdCached() && rewardedAd != null
	}

	override fun requestAd() {
		val request = PAGRewardedRequest()
		PAGRewardedAd.loadAd(slotId, request, this)
	}

	override fun showAd() {
		val ad = rewardedAd
		if (ad == null) {
			// Reports a show failure when no ad has loaded instead of throwing.
			showFailed("Ad not ready")
		} else {
			// Attached just before show, so reward and dismiss callbacks reach this agent only for
			// shown ads.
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

	override fun onUserEarnedReward(item: PAGRewardItem?) {
		// A granted reward is reported as onAdCompleted; the reward item itself is not read.
		onAdCompleted()
	}

	override fun onUserEarnedRewardFail(code: Int, message: String) {
	}

	override fun getVersionInfo(): String {
		return PAGSdk.getSDKVersion()
	}

	override fun getCreativeIdentifier(): String? {
		// Returns null when no ad is loaded or when the "tag_id" value is absent or not a String.
		return rewardedAd?.mediaExtraInfo?.get("tag_id") as? String
	}
}
