package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError

internal object AdMobEventReporter {
    /**
     * AdMob codes: 1 invalid request, 2 network error, 3 no fill; others are internal.
     */
    fun reportLoadError(agent: MediationAgent, error: LoadAdError) {
        when (error.code) {
            3 -> agent.onAdFailedToLoad("No Fill", 3)
            2 -> agent.onAdFailedToLoad("No connection", 2)
            1 -> agent.onAdFailedToLoad(error.message, 6)
            else -> agent.onAdFailedToLoad(error.message, 0)
        }
    }

    /**
     * The value comes in micros of its currency; only a precise value is exact.
     */
    fun reportRevenue(agent: MediationAgent, value: AdValue) {
        agent.onAdRevenuePaid(
            value.valueMicros / 1_000_000.0,
            if (value.precisionType == AdValue.PrecisionType.PRECISE) 1 else 0
        )
    }
}
