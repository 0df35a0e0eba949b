// Stand-in for the AppLovin MAX SDK (not the real SDK).
package com.applovin.mediation

import android.os.Bundle

interface MaxAd {
  val revenue: Double
  val revenuePrecision: String
  val networkName: String
  val creativeId: String?
  val waterfall: MaxAdWaterfallInfo?
  val adUnitId: String
  val format: MaxAdFormat
}
/**
 * An enum of five formats here, whereas in MAX, MaxAdFormat is a class.
 */
enum class MaxAdFormat { BANNER, LEADER, MREC, INTERSTITIAL, REWARDED }
class MaxError(val code: Int, val message: String, val waterfall: MaxAdWaterfallInfo?)
class MaxAdWaterfallInfo(val networkResponses: List<MaxNetworkResponseInfo>)
class MaxNetworkResponseInfo(val mediatedNetwork: MaxMediatedNetworkInfo, val error: MaxError?, val credentials: Bundle)
class MaxMediatedNetworkInfo(val name: String)
class MaxReward(val amount: Int, val label: String)
