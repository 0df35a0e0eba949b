/*
 * Base for full-screen MAX ads that maps MAX listener callbacks onto the framework's agent events.
 * It keeps the last loaded MaxAd for creative details. Subclasses create and load the actual MAX
 * ad object and register this class as both its listener and its revenue listener. Network and
 * identifier come from mediationInfo when it is set, and otherwise from the base class or the
 * bidding unit.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

internal abstract class AppLovinMaxAgent(protected val adUnit: AppLovinBiddingUnit) : MediationAgent(),
    MaxAdListener, AdStateHolder, MaxAdRevenueListener {

    override var maxAd: MaxAd? = null
    override var mediationInfo: MediationInfo? = null

    init {
        waitForPayments = true
    }

    override fun getVersionInfo(): String {
        return AppLovinSdk.VERSION
    }

    override fun getCreativeIdentifier(): String? {
        return maxAd?.creativeId
    }

    override fun getIdentifier(): String? {
        return mediationInfo?.getIdentifier() ?: super.getIdentifier()
    }

    override fun getNetwork(): String? {
        return mediationInfo?.getNet() ?: adUnit.demandSource
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdLoaded(ad: MaxAd) {
        maxAd = ad
        onAdLoaded()
    }

    /**
     * The stale ad is cleared and error handling is left to the bidding unit, which receives this
     * agent along with the MAX error.
     */
    override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
        maxAd = null
        adUnit.reportError(this, maxError)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, maxError: MaxError?) {
        // A null error yields the message "null : null".
        showFailed("${maxError?.code} : ${maxError?.message}")
    }

    override fun onAdDisplayed(ad: MaxAd) {
        onAdShown()
    }

    override fun onAdHidden(ad: MaxAd?) {
        onAdClosed()
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Each paid impression is forwarded with its MaxAd, separate from the shown and closed
        // events.
        reportRevenue(ad)
    }
}
