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
private fun load(id: String, format: MaxAdFormat, listener: MaxAdListener?, fill: (MaxAd) -> Unit) = post {
  if (id.isEmpty()) listener?.onAdLoadFailed(id, MaxError(204, "No Fill", null)) else fill(a_2(id, format))
}

class MaxAdView(private val id: String, private val format: MaxAdFormat, sdk: AppLovinSdk, context: Context?) :
  FrameLayout(context ?: sdk.context) {
  private var listener: MaxAdViewAdListener? = null
  private var revenueListener: MaxAdRevenueListener? = null
  fun setListener(listener: MaxAdViewAdListener?) { this.listener = listener }
  fun setRevenueListener(listener: MaxAdRevenueListener?) { revenueListener = listener }
  fun setExtraParameter(key: String, value: String?) {}
  /**
   * Banners never refresh here, so both calls do nothing; MAX banners refresh on their own until
   * stopped.
   */
  fun stopAutoRefresh() {}
  fun startAutoRefresh() {}
  fun loadAd() = load(id, format, listener) { ad ->
    removeAllViews()
    addView(View(context).apply { setOnClickListener { listener?.onAdClicked(ad) } })
    listener?.onAdLoaded(ad)
    revenueListener?.onAdRevenuePaid(ad)
  }
  fun destroy() { removeAllViews(); listener = null; revenueListener = null }
}

open class MaxInterstitialAd internal constructor(private val id: String, private val format: MaxAdFormat) {
  constructor(id: String, sdk: AppLovinSdk, activity: Activity?) : this(id, MaxAdFormat.INTERSTITIAL)
  private var listener: MaxAdListener? = null
  private var revenueListener: MaxAdRevenueListener? = null
  private var ad: MaxAd? = null
  val isReady get() = ad != null
  fun setListener(listener: MaxAdListener?) { this.listener = listener }
  fun setRevenueListener(listener: MaxAdRevenueListener?) { revenueListener = listener }
  fun loadAd() = load(id, format, listener) { ad = it; listener?.onAdLoaded(it) }
  /**
   * No ad screen opens: the display, revenue, reward and hidden callbacks are posted back to back,
   * whereas MAX waits for the user to close the ad.
   */
  fun showAd() {
    val shown = ad ?: return post { listener?.onAdDisplayFailed(null, MaxError(-1, "Not ready", null)) }
    ad = null
    post { listener?.onAdDisplayed(shown) }
    post { revenueListener?.onAdRevenuePaid(shown) }
    if (format == MaxAdFormat.REWARDED) post { (listener as? MaxRewardedAdListener)?.onUserRewarded(shown, MaxReward(1, "")) }
    post { listener?.onAdHidden(shown) }
  }
  fun destroy() { ad = null; listener = null; revenueListener = null }
}

class MaxRewardedAd private constructor(id: String) : MaxInterstitialAd(id, MaxAdFormat.REWARDED) {
  companion object {
    private val ads = HashMap<String, MaxRewardedAd>()
    @JvmStatic fun getInstance(id: String, sdk: AppLovinSdk, activity: Activity?) = ads.getOrPut(id) { MaxRewardedAd(id) }
    @JvmStatic fun updateActivity(activity: Activity?) {}
  }
}
