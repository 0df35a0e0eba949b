// Stand-in for the Pangle SDK (not the real SDK).
package com.bytedance.sdk.openadsdk.api.interstitial

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.*

class PAGInterstitialAd internal constructor(override val mediaExtraInfo: Map<String, Any>) : PangleAd, PAGClientBidding {
	var adInteractionListener: PAGInterstitialAdInteractionListener? = null
	// Opens no screen and just posts showed, then dismissed; Pangle dismisses only when the user
	// closes the ad.
	fun show(activity: Activity?) = later({ adInteractionListener?.onAdShowed() }, { adInteractionListener?.onAdDismissed() })

	companion object {
		@JvmStatic fun loadAd(id: String?, request: PAGInterstitialRequest?, listener: PAGInterstitialAdLoadListener) =
			load(id, ::PAGInterstitialAd, listener::onAdLoaded, listener::onError)
	}
}

class PAGInterstitialRequest

interface PAGInterstitialAdInteractionListener {
	fun onAdShowed()
	fun onAdClicked()
	fun onAdDismissed()
}
