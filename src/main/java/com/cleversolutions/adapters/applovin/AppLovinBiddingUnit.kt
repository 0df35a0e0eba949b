/*
 * Runs an AppLovin MAX ad request as a bidding unit and sets its bid from what loads. bid creates
 * an interstitial, rewarded or banner agent, registers itself as the agent's load listener and
 * starts the request. onLoaded then reads the MaxAd from the agent's AdStateHolder, names the
 * network that served it and turns its revenue into a price. Entries offered with mediation "max"
 * are collected so the matching network info can be attached to the holder, and reportError maps
 * MAX errors onto agent failure codes.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

class AppLovinBiddingUnit(
    type: Int,
    data: MediationInfo,
    private val unitId: String,
    private val adapter: AppLovinAdapter
) : BiddingUnit(type, data) {

    override var demandSource: String = "AppLovin"
    /**
     * Filled only by tryConnectingMediation and searched by net in onLoaded.
     */
    private val mediationInfos = ArrayList<MediationInfo>(8)

    private fun logWaterfall(agent: MediationAgent, info: MaxAdWaterfallInfo?) {
        if (info == null) return
        // Logs one line for each network in the MAX waterfall, with its error and credentials.
        info.networkResponses.forEach { agent.log("${it.mediatedNetwork.name} ${it.error} with ${it.credentials}", true) }
    }

    fun resetMediationProperty() {
        adapter.resetProperty()
    }

    fun reportError(agent: MediationAgent, error: MaxError?) {
        if (error == null) {
            // A null error counts as no fill, code 3.
            agent.onAdFailedToLoad("No Fill", 3)
        } else {
            logWaterfall(agent, error.waterfall)
            // Codes -1000 and -1001 give failure code 2, 204 gives no fill with code 3, and any
            // other code gives 0 with MAX's message.
            when (error.code) {
                -1000, -1001 ->
                    agent.onAdFailedToLoad(error.message, 2)
                204 -> // NO_FILL
                    agent.onAdFailedToLoad("No Fill", 3)
                else ->
                    agent.onAdFailedToLoad(error.message, 0)
            }
        }
    }

    fun getAppLovinSdk(): AppLovinSdk {
        return adapter.sdk
    }

    override fun bid(request: BidRequest) {
        // Reset on each bid so a network name from an earlier load does not carry over.
        demandSource = "AppLovin"
        // Any other type throws NotImplementedError.
        val agent = when (type) {
            AdType.Interstitial.mask -> AppLovinInterstitialAgent(this)
            AdType.Rewarded.mask -> AppLovinRewardedAgent(this)
            AdType.Banner.mask -> AppLovinMaxBannerAgent(this)
            else -> throw NotImplementedError()
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }
    fun getUnitId(): String = unitId

    override fun initAgent(): MediationAgent {
        // Throws if called before bid has set an agent.
        return agent!!
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && agent?.isAdCached() == true
    }

    override fun onLoaded(agent: MediationAgent) {
        // Ignores load callbacks from any agent other than the current one.
        if (this.agent != agent) return
        val holder = agent as? AdStateHolder

        val ad = holder?.maxAd
        if (holder == null || ad == null) {
            onBidRequestFailed("Loaded but ad info is null")
            return
        }
        logWaterfall(agent, ad.waterfall)
        var name = ad.resolveNetworkName()
        if (name == null) {
            agent.warning("Mismatch network name: ${ad.networkName}")
            name = "AppLovin"
        }
        demandSource = name
        val price: Double
        val revenue = ad.revenue
        // Revenue is per impression, so the price is per thousand: 0.0025 gives 2.5 with accuracy
        // 1. Otherwise accuracy is 2, and the price is the Facebook eCPM for this type, then the
        // last price, then 0.001.
        if (revenue > 0.0) {
            priceAccuracy = 1
            price = revenue * 1000.0
        } else {
            agent.warning("Loaded with unknown price from $demandSource")
            priceAccuracy = 2
            price = when {
                demandSource == "Facebook" -> findNetworkECPM("Facebook", type)
                lastPrice > 0.0 -> lastPrice
                else -> 0.001
            }
        }
        // Null when no "max" entry has the resolved network name.
        holder.mediationInfo = mediationInfos.firstOrNull { it.net == demandSource }
        setBid(BidResponse(price))
        setExpiredDelay()
        super.onLoaded(agent)
    }

    override fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean {
        if (mediation == "max") {
            mediationInfos.add(data)
            return true
        } else
            return false
    }
}
