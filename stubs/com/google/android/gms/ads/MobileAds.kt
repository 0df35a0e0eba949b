// Stand-in for the Google Mobile Ads SDK (not the real SDK).
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener as InitListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

internal fun ui(action: Runnable) { Handler(Looper.getMainLooper()).post(action) }
internal fun paid() = AdValue(3, "USD", MobileAds.testRevenueMicros)
internal fun noFill() = LoadAdError(3, "No fill.", "com.google.android.gms.ads")

object MobileAds {
    /** Test knob: valueMicros of every AdValue sent. */
    @JvmField var testRevenueMicros = 1000L
    private var muted = false
    @JvmStatic fun initialize(context: Context?, listener: InitListener?) { ui { listener?.onInitializationComplete(InitializationStatus()) } }
    @JvmStatic fun setAppMuted(muted: Boolean) { this.muted = muted }
}

class AdRequest { class Builder { fun build() = AdRequest() } }
/**
 * The muted flag is dropped, unlike Google Mobile Ads, where it sets whether video starts muted.
 */
class VideoOptions { class Builder { fun setStartMuted(muted: Boolean) = this; fun build() = VideoOptions() } }
open class AdError(val code: Int, val message: String, val domain: String)
class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
class ResponseInfo(val responseId: String)
class MediaContent { val aspectRatio = 16f / 9; fun hasVideoContent() = false }

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {
    object PrecisionType { const val UNKNOWN = 0; const val ESTIMATED = 1; const val PUBLISHER_PROVIDED = 2; const val PRECISE = 3 }
}

class AdLoader internal constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest?) {
        ui {
            // No request is made: an empty or null unit fails with no-fill code 3 and any other
            // unit fills at once, unlike Google Mobile Ads.
            if (builder.adUnit.isNullOrEmpty()) builder.adListener?.onAdFailedToLoad(noFill())
            else builder.nativeAdListener?.onNativeAdLoaded(NativeAd(builder.adUnit))
        }
    }

    class Builder(context: Context?, internal val adUnit: String?) {
        internal var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener: AdListener? = null
        fun withNativeAdOptions(options: NativeAdOptions?) = this
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener?) = apply { nativeAdListener = listener }
        fun withAdListener(listener: AdListener?) = apply { adListener = listener }
        fun build() = AdLoader(this)
    }
}
