// Stand-in for the AppLovin SDK (not the real SDK).
package com.applovin.adview

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.applovin.sdk.*

class AppLovinAdView(sdk: AppLovinSdk, size: AppLovinAdSize, context: Context?) : FrameLayout(context ?: sdk.context) {
  private var listener: AppLovinAdClickListener? = null
  fun setAdClickListener(listener: AppLovinAdClickListener?) { this.listener = listener }
  fun renderAd(ad: AppLovinAd) {
    removeAllViews()
    // Renders a blank clickable View, whereas AppLovin's view draws the actual ad.
    addView(View(context).apply { setOnClickListener { listener?.adClicked(ad) } })
  }
  fun pause() {}
  fun resume() {}
  fun destroy() { removeAllViews(); listener = null }
}

class AppLovinFullscreenActivity : Activity()
