// Stand-in for the Google Mobile Ads SDK (not the real SDK).
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.*

class NativeAd internal constructor(adUnit: String) {
    // Every ad here has the same fixed text and no icon, store, price or rating, whereas the real
    // SDK returns each loaded ad's own assets.
    val headline = "Headline"
    val body = "Body"
    val callToAction = "Install"
    val advertiser = "Advertiser"
    val icon: Image? = null
    val store: String? = null
    val price: String? = null
    val starRating: Double? = null
    val mediaContent = MediaContent()
    val responseInfo = ResponseInfo(adUnit)
    internal var paidListener: OnPaidEventListener? = null
    fun setOnPaidEventListener(listener: OnPaidEventListener?) { paidListener = listener }
    fun destroy() { paidListener = null }

    abstract class Image { abstract val drawable: Drawable?; abstract val uri: Uri? }
    fun interface OnNativeAdLoadedListener { fun onNativeAdLoaded(nativeAd: NativeAd) }
}

class NativeAdOptions {
    class Builder {
        fun setVideoOptions(options: VideoOptions?) = this
        fun setAdChoicesPlacement(placement: Int) = this
        fun setRequestMultipleImages(multiple: Boolean) = this
        fun build() = NativeAdOptions()
    }
    companion object { const val ADCHOICES_TOP_RIGHT = 1 }
}

open class MediaView(context: Context) : FrameLayout(context) { fun setMediaContent(content: MediaContent?) {} }

/** Registering an ad (nativeAd = ad) counts as its impression: the ad then sends its paid event. */
open class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var bodyView: View? = null
    var mediaView: MediaView? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null
    var storeView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var nativeAd: NativeAd? = null
        set(ad) { field = ad; if (ad != null) ui { ad.paidListener?.onPaidEvent(paid()) } }
    fun destroy() { nativeAd = null }
}
