// Stand-in for the Google Mobile Ads SDK (not the real SDK).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.*

class RewardItem(val amount: Int, val type: String)

class RewardedAd internal constructor(adUnit: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    val responseInfo = ResponseInfo(adUnit)
    private var paidListener: OnPaidEventListener? = null
    fun setOnPaidEventListener(listener: OnPaidEventListener?) { paidListener = listener }

    // Unlike the real SDK, this shows nothing and posts shown, impression, paid, reward and
    // dismissed without user action.
    fun show(activity: Activity?, rewardListener: OnUserEarnedRewardListener?) {
        ui { fullScreenContentCallback?.onAdShowedFullScreenContent() }
        ui { fullScreenContentCallback?.onAdImpression() }
        ui { paidListener?.onPaidEvent(paid()) }
        ui { rewardListener?.onUserEarnedReward(RewardItem(1, "reward")) }
        ui { fullScreenContentCallback?.onAdDismissedFullScreenContent() }
    }

    companion object {
        @JvmStatic fun load(context: Context?, adUnit: String?, request: AdRequest?, callback: RewardedAdLoadCallback) {
            ui { if (adUnit.isNullOrEmpty()) callback.onAdFailedToLoad(noFill()) else callback.onAdLoaded(RewardedAd(adUnit)) }
        }
    }
}
