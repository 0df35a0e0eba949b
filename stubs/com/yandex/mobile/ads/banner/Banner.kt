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

class BannerAdView(context: Context) : FrameLayout(context) {
	private var adUnitId: String? = null
	private var listener: BannerAdEventListener? = null
	fun setAdUnitId(id: String?) { adUnitId = id }
	/**
	 * Size is ignored here, unlike the real SDK, and a loaded banner is just an empty View.
	 */
	fun setAdSize(size: AdSize?) {}
	fun setBannerAdEventListener(listener: BannerAdEventListener?) { this.listener = listener }
	fun destroy() { listener = null; removeAllViews() }

	fun loadAd(request: AdRequest?) = load(adUnitId, {
		removeAllViews()
		addView(View(context))
		listener?.onAdLoaded()
		later({ listener?.onImpression(impression()) })
	}, { listener?.onAdFailedToLoad(it) })
}
