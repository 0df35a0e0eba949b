/*
 * Adapts a LastPageAdContent into the NativeAdContent shape so a native ad renderer can read its
 * headline, body, icon and image. Fields the content does not carry return null or fixed values,
 * and the media view is an ImageView that ImageViewLoader fills from imageURL.
 */
package com.cleversolutions.internal.lastpagead

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.nativead.NativeAdContent
import com.cleversolutions.internal.ImageViewLoader

internal class LastPageNativeAd(
    private val content: LastPageAdContent
) : NativeAdContent() {

    override val headline
        get() = content.headline

    override val advertiser: String?
        get() = null

    override val body: String?
        get() = content.adText.ifEmpty { null }

    override val callToAction
        get() = "Details"

    override val iconUri: Uri?
        get() {
            val url = content.iconURL
            // An empty iconURL gives null instead of a Uri parsed from an empty string.
            return if (url.isNotEmpty()) Uri.parse(url) else null
        }

    override val iconDrawable: Drawable?
        get() = null

    override val starRating: Double?
        get() = null

    override val store: String?
        get() = null

    override val price: String?
        get() = null

    override val hasVideoContent: Boolean
        get() = false

    /**
     * Width over height is about 7:3, so a 700-px-wide media view maps to about 300 px high.
     */
    override val mediaContentAspectRatio: Float
        get() = 2.3333333f

    override fun createMediaContentView(context: Context): View? {
        // With no image URL there is no media view at all, so callers must handle null.
        if (content.imageURL.isEmpty()) return null
        return ImageView(context).apply {
            // CENTER_CROP fills the whole view and crops whatever overflows the declared aspect
            // ratio.
            scaleType = ImageView.ScaleType.CENTER_CROP
            ImageViewLoader.load(this, Uri.parse(content.imageURL))
        }
    }

    /**
     * This wrapper holds nothing of its own to release.
     */
    override fun destroy() {
    }
}
