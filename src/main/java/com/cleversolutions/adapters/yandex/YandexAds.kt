/*
 * Helpers shared by the Yandex agents: one builds each ad request from the global CAS targeting
 * options, one turns Yandex load errors into agent failure calls, and one reports impression
 * revenue.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import org.json.JSONObject

internal fun MediationAgent.createAdRequest(): AdRequest {
    return AdRequest.Builder().run {
        CAS.targetingOptions.apply {
            // Age is sent only when positive. Gender 1 maps to "male" and 2 to "female". Any other
            // gender value, or a null location, leaves that field unset.
            if (age > 0) setAge(age.toString())
            when (gender) {
                1 -> setGender("male")
                2 -> setGender("female")
            }
            location?.let { setLocation(it) }
        }
        build()
    }
}

internal fun MediationAgent.reportLoadError(error: AdRequestError) {
    when (error.code) {
        // Codes 3, 2 and 4 get their own messages and extra arguments. Every other code passes the
        // Yandex description with 0.
        3 -> onAdFailedToLoad("No connection", 2, 10f)
        2 -> onAdFailedToLoad(error.description, 6, 360f)
        4 -> onAdFailedToLoad("No Fill", 3)
        else -> onAdFailedToLoad(error.description, 0)
    }
}

internal fun MediationAgent.reportRevenue(data: ImpressionData?) {
    runCatching {
        if (data != null && data.rawData.isNotEmpty()) {
            val json = JSONObject(data.rawData)
            val revenue = json.optDouble("revenueUSD")
            if (!revenue.isNaN()) {
                onAdRevenuePaid(revenue, 0)
                // This return leaves reportRevenue, so the eCPM fallback after the block runs only
                // when data is null or empty, revenueUSD is missing (optDouble gives NaN), or
                // parsing throws. The fallback divides getCpm() by 1000, so 2.5 becomes 0.0025.
                return
            }
        }
    }.onFailure { warning(it.toString()) }
    // fallback report eCPM
    onAdRevenuePaid(getCpm() / 1000.0, 0)
}
