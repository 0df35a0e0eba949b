// Stand-in for the Yandex Mobile Ads SDK (not the real SDK).
package com.yandex.mobile.ads.rewarded

import android.content.Context
import com.yandex.mobile.ads.common.*

class RewardedAd(c: Context?) {
	private var u: String? = null
	private var e: RewardedAdEventListener? = null
	var isLoaded = false
		private set
	fun setAdUnitId(id: String?) { u = id }
	fun setRewardedAdEventListener(l: RewardedAdEventListener?) { e = l }
	fun loadAd(r: AdRequest?) = load(u, { isLoaded = true; e?.onAdLoaded() }, { e?.onAdFailedToLoad(it) })
	fun destroy() { e = null; isLoaded = false }

	fun show() {
		if (!isLoaded) return
		isLoaded = false
		later({ e?.onAdShown() }, { e?.onImpression(impression()) }, { e?.onRewarded(Reward(1, "reward")) }, { e?.onAdDismissed() })
	}
}

class Reward(amount: Int, type: String?)
