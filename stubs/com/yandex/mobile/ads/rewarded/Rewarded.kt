// Stand-in for the Yandex Mobile Ads SDK (not the real SDK).
package com.yandex.mobile.ads.rewarded

import android.content.Context
import com.yandex.mobile.ads.common.*

class RewardedAd(context: Context?) {
	private var adUnitId: String? = null
	private var listener: RewardedAdEventListener? = null
	var isLoaded = false
		private set
	fun setAdUnitId(id: String?) { adUnitId = id }
	fun setRewardedAdEventListener(listener: RewardedAdEventListener?) { this.listener = listener }
	fun loadAd(request: AdRequest?) = load(adUnitId, { isLoaded = true; listener?.onAdLoaded() }, { listener?.onAdFailedToLoad(it) })
	fun destroy() { listener = null; isLoaded = false }

	// Unlike the real SDK, this shows nothing and posts shown, impression, reward and dismissed
	// without user action.
	fun show() {
		if (!isLoaded) return
		isLoaded = false
		later({ listener?.onAdShown() }, { listener?.onImpression(impression()) }, { listener?.onRewarded(Reward(1, "reward")) }, { listener?.onAdDismissed() })
	}
}

class Reward(amount: Int, type: String?)
