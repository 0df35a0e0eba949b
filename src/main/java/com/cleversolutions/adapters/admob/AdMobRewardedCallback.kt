/*
 * One object acts as both the full-screen callback and the paid-event listener, so a single
 * instance can be set for both on a rewarded ad. Each event is forwarded one to one to the agent.
 * The paid value goes through AdMobEventReporter, which turns micros into whole currency units.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener

/**
 * Passes a shown rewarded ad's events and paid value to its agent.
 */
internal class AdMobRewardedCallback(private val agent: MediationAgent) : FullScreenContentCallback(),
    OnPaidEventListener {

    override fun onAdShowedFullScreenContent() {
        agent.onAdShown()
    }

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // Only the error's message is passed on; its code is not.
        agent.showFailed(error.message)
    }

    override fun onAdDismissedFullScreenContent() {
        agent.onAdClosed()
    }

    override fun onPaidEvent(value: AdValue) {
        AdMobEventReporter.reportRevenue(agent, value)
    }
}
