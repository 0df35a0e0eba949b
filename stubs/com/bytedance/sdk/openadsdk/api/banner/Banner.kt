// Stand-in for the Pangle SDK (not the real SDK).
package com.bytedance.sdk.openadsdk.api.banner

import android.app.ActivityThread
import android.view.View
import com.bytedance.sdk.openadsdk.api.*

class PAGBannerAd internal constructor(override val mediaExtraInfo: Map<String, Any>) : PangleAd, PAGClientBidding {
	var adInteractionListener: PAGBannerAdInteractionListener? = null
	// A blank View takes the place of the creative Pangle would render, and destroy frees nothing.
	val bannerView = View(ActivityThread.currentApplication())
	fun destroy() {}

	companion object {
		@JvmStatic fun loadAd(id: String?, request: PAGBannerRequest?, listener: PAGBannerAdLoadListener) =
			load(id, ::PAGBannerAd, listener::onAdLoaded, listener::onError)
	}
}

class PAGBannerRequest(size: PAGBannerSize?)

class PAGBannerSize(val width: Int, val height: Int) {
	companion object {
		@JvmField val BANNER_W_320_H_50 = PAGBannerSize(320, 50)
		@JvmField val BANNER_W_728_H_90 = PAGBannerSize(728, 90)
		@JvmField val BANNER_W_300_H_250 = PAGBannerSize(300, 250)
	}
}

interface PAGBannerAdInteractionListener {
	fun onAdShowed()
	fun onAdClicked()
	fun onAdDismissed()
}
