// Stand-in for the AppLovin SDK (not the real SDK).
package com.applovin.adview

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.applovin.sdk.*

class AppLovinAdView(s: AppLovinSdk, z: AppLovinAdSize, c: Context?) : FrameLayout(c ?: s.context) {
  private var l: AppLovinAdClickListener? = null
  fun setAdClickListener(l: AppLovinAdClickListener?) { this.l = l }
  fun renderAd(ad: AppLovinAd) {
    removeAllViews()
    addView(View(context).apply { setOnClickListener { l?.adClicked(ad) } })
  }
  fun pause() {}
  fun resume() {}
  fun destroy() { removeAllViews(); l = null }
}

class AppLovinFullscreenActivity : Activity()
