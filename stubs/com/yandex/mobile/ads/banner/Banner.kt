// Stand-in for the Yandex Mobile Ads SDK (not the real SDK).
package com.yandex.mobile.ads.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.*

class AdSize private constructor(val width: Int, val height: Int) {
	companion object {
		@JvmStatic fun flexibleSize(width: Int, height: Int) = AdSize(width, height)
	}
}

class BannerAdView(c: Context) : FrameLayout(c) {
	private var u: String? = null
	private var e: BannerAdEventListener? = null
	fun setAdUnitId(id: String?) { u = id }
	fun setAdSize(size: AdSize?) {}
	fun setBannerAdEventListener(l: BannerAdEventListener?) { e = l }
	fun destroy() { e = null; removeAllViews() }

	fun loadAd(r: AdRequest?) = load(u, {
		removeAllViews()
		addView(View(context))
		e?.onAdLoaded()
		later({ e?.onImpression(impression()) })
	}, { e?.onAdFailedToLoad(it) })
}
