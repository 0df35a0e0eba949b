// Stand-in for the Yandex Mobile Ads SDK (not the real SDK).
package com.yandex.mobile.ads.interstitial

import android.content.Context
import com.yandex.mobile.ads.common.*

class InterstitialAd(context: Context?) {
	private var adUnitId: String? = null
	private var listener: InterstitialAdEventListener? = null
	var isLoaded = false
		private set
	fun setAdUnitId(id: String?) { adUnitId = id }
	fun setInterstitialAdEventListener(listener: InterstitialAdEventListener?) { this.listener = listener }
	fun loadAd(request: AdRequest?) = load(adUnitId, { isLoaded = true; listener?.onAdLoaded() }, { listener?.onAdFailedToLoad(it) })
	fun destroy() { listener = null; isLoaded = false }

	// Unlike the real SDK, this shows nothing and posts shown, impression and dismissed without
	// user action.
	fun show() {
		if (!isLoaded) return
		isLoaded = false
		later({ listener?.onAdShown() }, { listener?.onImpression(impression()) }, { listener?.onAdDismissed() })
	}
}
