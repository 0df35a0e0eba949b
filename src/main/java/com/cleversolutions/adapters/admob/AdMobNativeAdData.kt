/*
 * Presents a Google Mobile Ads NativeAd as the SDK's native content. Every getter reads the
 * wrapped ad on each access, so the values always match the ad's current state. An ad without
 * media content reports no video and an aspect ratio of 0.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import android.view.View
import com.cleversolutions.ads.nativead.NativeAdContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd

/**
 * An AdMob native ad as native content; its media shows in AdMob's MediaView.
 */
internal class AdMobNativeAdData(private val ad: NativeAd) : NativeAdContent() {
    override val headline: String?
        get() = ad.headline
    override val body: String?
        get() = ad.body
    override val advertiser: String?
        get() = ad.advertiser
    override val callToAction: String?
        get() = ad.callToAction
    override val iconUri
        get() = ad.icon?.uri
    override val iconDrawable
        get() = ad.icon?.drawable
    override val starRating: Double?
        get() = ad.starRating
    override val store: String?
        get() = ad.store
    override val price: String?
        get() = ad.price
    /**
     * Comparing with true turns missing media content (null) into false.
     */
    override val hasVideoContent: Boolean
        get() = ad.mediaContent?.hasVideoContent() == true
    override val mediaContentAspectRatio: Float
        get() = ad.mediaContent?.aspectRatio ?: 0f

    override fun createMediaContentView(context: Context): View {
        // Each call creates a new MediaView bound to the same media content.
        return MediaView(context).apply { setMediaContent(ad.mediaContent) }
    }

    override fun destroy() {
        ad.destroy()
    }
}
