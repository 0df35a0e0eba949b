// Stand-in for the AppLovin MAX SDK (not the real SDK).
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.applovin.impl.mediation.a.a_2
import com.applovin.mediation.*
import com.applovin.sdk.*

// Posts: empty id -> no fill (204), else a new ad.
private fun load(id: String, f: MaxAdFormat, l: MaxAdListener?, fill: (MaxAd) -> Unit) = post {
  if (id.isEmpty()) l?.onAdLoadFailed(id, MaxError(204, "No Fill", null)) else fill(a_2(id, f))
}

class MaxAdView(private val id: String, private val f: MaxAdFormat, s: AppLovinSdk, c: Context?) :
  FrameLayout(c ?: s.context) {
  private var l: MaxAdViewAdListener? = null
  private var r: MaxAdRevenueListener? = null
  fun setListener(l: MaxAdViewAdListener?) { this.l = l }
  fun setRevenueListener(r: MaxAdRevenueListener?) { this.r = r }
  fun setExtraParameter(k: String, v: String?) {}
  fun stopAutoRefresh() {}
  fun startAutoRefresh() {}
  fun loadAd() = load(id, f, l) { ad ->
    removeAllViews()
    addView(View(context).apply { setOnClickListener { l?.onAdClicked(ad) } })
    l?.onAdLoaded(ad)
    r?.onAdRevenuePaid(ad)
  }
  fun destroy() { removeAllViews(); l = null; r = null }
}

open class MaxInterstitialAd internal constructor(private val id: String, private val f: MaxAdFormat) {
  constructor(id: String, sdk: AppLovinSdk, a: Activity?) : this(id, MaxAdFormat.INTERSTITIAL)
  private var l: MaxAdListener? = null
  private var r: MaxAdRevenueListener? = null
  private var ad: MaxAd? = null
  val isReady get() = ad != null
  fun setListener(l: MaxAdListener?) { this.l = l }
  fun setRevenueListener(r: MaxAdRevenueListener?) { this.r = r }
  fun loadAd() = load(id, f, l) { ad = it; l?.onAdLoaded(it) }
  fun showAd() {
    val a = ad ?: return post { l?.onAdDisplayFailed(null, MaxError(-1, "Not ready", null)) }
    ad = null
    post { l?.onAdDisplayed(a) }
    post { r?.onAdRevenuePaid(a) }
    if (f == MaxAdFormat.REWARDED) post { (l as? MaxRewardedAdListener)?.onUserRewarded(a, MaxReward(1, "")) }
    post { l?.onAdHidden(a) }
  }
  fun destroy() { ad = null; l = null; r = null }
}

class MaxRewardedAd private constructor(id: String) : MaxInterstitialAd(id, MaxAdFormat.REWARDED) {
  companion object {
    private val ads = HashMap<String, MaxRewardedAd>()
    @JvmStatic fun getInstance(id: String, sdk: AppLovinSdk, a: Activity?) = ads.getOrPut(id) { MaxRewardedAd(id) }
    @JvmStatic fun updateActivity(a: Activity?) {}
  }
}
