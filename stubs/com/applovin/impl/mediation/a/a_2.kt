// Stand-in for an AppLovin SDK internal (not the real SDK): the MaxAd loads produce.
package com.applovin.impl.mediation.a

import android.os.Bundle
import com.applovin.mediation.*
import com.applovin.sdk.*

class a_2(override val adUnitId: String, override val format: MaxAdFormat) : MaxAd {
  override val revenue = AppLovinSdk.testRevenue
  override val revenuePrecision = "exact"
  override val networkName = "AppLovin"
  override val creativeId = "c${nextId()}"
  override val waterfall = MaxAdWaterfallInfo(listOf(MaxNetworkResponseInfo(MaxMediatedNetworkInfo(networkName), null, Bundle())))
  fun W(): String? = "0".repeat(32) + networkName + "0".repeat(16)
}
