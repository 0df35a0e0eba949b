/*
 * Builds a native ad layout in code on each renderAd call, first removing the views of the
 * previous render. A top row holds the icon, a weighted column of headline, advertiser and body,
 * and the call-to-action button; below it come the media (only at size id 2), store, price and a
 * star rating. Each view property is reset on every render and stays null when its asset is
 * missing or empty.
 */
package com.cleversolutions.ads.nativead

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.ImageViewLoader

/**
 * Renders a native ad in views built in code, at the size of a banner. Assets the ad lacks get no
 * view.
 */
class CASNativeView(context: Context) : LinearLayout(context) {
    var headlineView: TextView? = null
        private set
    var bodyView: TextView? = null
        private set
    var mediaView: View? = null
        private set
    var callToActionView: Button? = null
        private set
    var iconView: ImageView? = null
        private set
    var advertiserView: TextView? = null
        private set
    var storeView: TextView? = null
        private set
    var priceView: TextView? = null
        private set
    var starRatingView: RatingBar? = null
        private set

    fun renderAd(content: NativeAdContent, size: AdSize) {
        removeAllViews()
        orientation = VERTICAL
        val density = resources.displayMetrics.density
        // Sizes convert dp to pixels and truncate: 300x250 at density 2 gives 600x500.
        layoutParams = ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())

        val row = LinearLayout(context)
        addView(row)
        // A drawable wins over a URI; a URI image is loaded in the background and appears later.
        iconView = if (content.iconDrawable != null || content.iconUri != null) {
            ImageView(context).also {
                val side = (40 * density).toInt()
                row.addView(it, LayoutParams(side, side))
                if (content.iconDrawable != null) it.setImageDrawable(content.iconDrawable)
                else ImageViewLoader.load(it, content.iconUri!!)
            }
        } else null
        val texts = LinearLayout(context).apply { orientation = VERTICAL }
        // Zero width with weight 1 gives the text column whatever the icon and button leave in the
        // row.
        row.addView(texts, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        headlineView = text(texts, content.headline)
        advertiserView = text(texts, content.advertiser)
        bodyView = text(texts, content.body)
        // Only the 300x250 size has room for the media.
        mediaView = if (size.sizeId == 2) content.createMediaContentView(context)?.also {
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        } else null
        storeView = text(this, content.store)
        priceView = text(this, content.price)
        starRatingView = content.starRating?.let { rating ->
            RatingBar(context).also {
                it.numStars = 5
                // Five indicator stars, so the user cannot change the shown rating.
                it.rating = rating.toFloat()
                it.setIsIndicator(true)
                addView(it)
            }
        }
        callToActionView = content.callToAction?.let { action ->
            Button(context).also {
                it.text = action
                // Added after the text column, so the button sits at the end of the row.
                row.addView(it)
            }
        }
    }

    private fun text(parent: ViewGroup, value: String?): TextView? {
        // Null and empty strings both get no view.
        if (value.isNullOrEmpty()) return null
        return TextView(context).also {
            it.text = value
            parent.addView(it)
        }
    }
}
