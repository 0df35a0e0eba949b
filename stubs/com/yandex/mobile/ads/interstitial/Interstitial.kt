// Stand-in for the Yandex Mobile Ads SDK (not the real SDK).
package com.yandex.mobile.ads.interstitial

import android.content.Context
import com.yandex.mobile.ads.common.*

class InterstitialAd(c: Context?) {
	private var u: String? = null
	private var e: InterstitialAdEventListener? = null
	var isLoaded = false
		private set
	fun setAdUnitId(id: String?) { u = id }
	fun setInterstitialAdEventListener(l: InterstitialAdEventListener?) { e = l }
	fun loadAd(r: AdRequest?) = load(u, { isLoaded = true; e?.onAdLoaded() }, { e?.onAdFailedToLoad(it) })
	fun destroy() { e = null; isLoaded = false }

	fun show() {
		if (!isLoaded) return
		isLoaded = false
		later({ e?.onAdShown() }, { e?.onImpression(impression()) }, { e?.onAdDismissed() })
	}
}
