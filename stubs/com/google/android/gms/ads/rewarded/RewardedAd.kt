// Stand-in for the Google Mobile Ads SDK (not the real SDK).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.*

class RewardItem(val amount: Int, val type: String)

class RewardedAd internal constructor(u: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    val responseInfo = ResponseInfo(u)
    private var p: OnPaidEventListener? = null
    fun setOnPaidEventListener(l: OnPaidEventListener?) { p = l }

    fun show(a: Activity?, l: OnUserEarnedRewardListener?) {
        ui { fullScreenContentCallback?.onAdShowedFullScreenContent() }
        ui { fullScreenContentCallback?.onAdImpression() }
        ui { p?.onPaidEvent(paid()) }
        ui { l?.onUserEarnedReward(RewardItem(1, "reward")) }
        ui { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
    }

    companion object {
        @JvmStatic fun load(c: Context?, u: String?, r: AdRequest?, cb: RewardedAdLoadCallback) {
            ui { if (u.isNullOrEmpty()) cb.onAdFailedToLoad(noFill()) else cb.onAdLoaded(RewardedAd(u)) }
        }
    }
}
