package com.cleversolutions.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View

/**
 * The assets of a native ad; null where the ad has none.
 */
abstract class NativeAdContent {
    abstract val headline: String?
    abstract val body: String?
    abstract val advertiser: String?
    abstract val callToAction: String?
    abstract val iconUri: Uri?
    abstract val iconDrawable: Drawable?
    abstract val starRating: Double?
    abstract val store: String?
    abstract val price: String?
    abstract val hasVideoContent: Boolean

    /** Width over height of the media. */
    abstract val mediaContentAspectRatio: Float

    abstract fun createMediaContentView(context: Context): View?

    abstract fun destroy()
}
