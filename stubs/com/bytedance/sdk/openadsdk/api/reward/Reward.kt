// Stand-in for the Pangle SDK (not the real SDK).
package com.bytedance.sdk.openadsdk.api.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.*

class PAGRewardedAd internal constructor(override val mediaExtraInfo: Map<String, Any>) : PangleAd, PAGClientBidding {
	var adInteractionListener: PAGRewardedAdInteractionListener? = null
	// Nothing plays: showed, reward and dismissed are posted back to back, unlike Pangle.
	fun show(activity: Activity?) = later(
		{ adInteractionListener?.onAdShowed() },
		{ adInteractionListener?.onUserEarnedReward(PAGRewardItem(1, "Reward")) },
		{ adInteractionListener?.onAdDismissed() })

	companion object {
		@JvmStatic fun loadAd(id: String?, request: PAGRewardedRequest?, listener: PAGRewardedAdLoadListener) =
			load(id, ::PAGRewardedAd, listener::onAdLoaded, listener::onError)
	}
}

class PAGRewardItem(amount: Int, name: String?)

class PAGRewardedRequest
