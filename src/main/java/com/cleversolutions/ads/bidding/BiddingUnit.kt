package com.cleversolutions.ads.bidding

import android.os.SystemClock
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.services.BidRequestTask
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * One network's bidder for one ad type. [bid] ends with a bid ([setBid] then [onBidResponse] or
 * [onLoaded]) or with [onBidRequestFailed]; the auction then sends a win or a loss notice, and the
 * winner's agent ([initAgent]) loads the ad.
 */
abstract class BiddingUnit(val type: Int, val data: MediationInfo) : BiddingResponseListener, MediationAgent.Listener {
    /** The network whose ad the bid is for. */
    open var demandSource: String = data.net

    var agent: MediationAgent? = null
        private set

    var bid: BidResponse? = null
        private set

    /** 1 the price is the bid's, 2 it is estimated. */
    var priceAccuracy = 1

    /** The price of the last bid, kept after the bid is gone. */
    var lastPrice = 0.0
        private set

    var auctionId = ""

    private var expiresAt = Long.MAX_VALUE

    internal lateinit var contextService: ContextService
    internal var demo = false
    internal var size: AdSize? = null
    internal var networks: List<MediationInfo> = emptyList()

    /** Hears the outcome of the bid: the auction. */
    internal var auctionListener: BiddingResponseListener? = null

    abstract fun bid(request: BidRequest)

    abstract fun initAgent(): MediationAgent

    open fun isAdCached(): Boolean {
        if (bid == null) return false
        if (SystemClock.elapsedRealtime() < expiresAt) return true
        resetBid()
        return false
    }

    open fun getAdMarkup(): String? = bid?.adMarkup

    /** Another network's placement whose ads this unit's SDK mediates. */
    open fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean = false

    fun initAgentOnBidRequest(agent: MediationAgent) {
        this.agent = agent
        agent.setup(contextService, data, type, demo, null)
        if (agent is MediationBannerAgent) size?.let { agent.setSize(it) }
        agent.setCpm(bid?.price ?: 0.0)
    }

    fun setSelfLoadListenerFor(agent: MediationAgent) {
        agent.setListener(this)
    }

    fun setBid(response: BidResponse) {
        bid = response
        lastPrice = response.price
        agent?.setCpm(response.price)
    }

    fun setExpiredDelay(delayMillis: Long = 3_600_000L) {
        expiresAt = SystemClock.elapsedRealtime() + delayMillis
    }

    fun resetBid() {
        bid = null
        expiresAt = Long.MAX_VALUE
    }

    fun findNetworkECPM(net: String, type: Int): Double {
        return networks.firstOrNull { it.net == net && it.type == type }?.cpm ?: 0.0
    }

    /** Takes the first bid of an OpenRTB answer; an answer without one leaves no bid. */
    fun updateBid(response: JSONObject) {
        val result = BidResponse.fromOpenRTB(response)
        if (result == null) resetBid() else setBid(result)
    }

    /** The unit's agent loaded the ad it bids with. */
    open fun onLoaded(agent: MediationAgent) {
        onBidResponse(JSONObject())
    }

    override fun onAgentLoaded(agent: MediationAgent) = onLoaded(agent)

    override fun onAgentFailed(agent: MediationAgent, error: String?) {
        if (this.agent === agent) onBidRequestFailed(error ?: "No Fill")
    }

    override fun onBidResponse(response: JSONObject) {
        CASHandler.main {
            val listener = auctionListener ?: return@main
            if (bid != null) listener.onBidResponse(response)
            else listener.onBidRequestFailed(BiddingError(204, "No bid", response))
        }
    }

    override fun onBidRequestFailed(error: BiddingError) {
        resetBid()
        CASHandler.main { auctionListener?.onBidRequestFailed(error) }
    }

    fun onBidRequestFailed(message: String) = onBidRequestFailed(BiddingError(message))

    open fun sendWinNotice(nextPrice: Double, listener: BiddingResponseListener) {
        if (bid != null) listener.onBidResponse(JSONObject())
        else listener.onBidRequestFailed(BiddingError("No bid"))
    }

    open fun sendLossNotice(notice: AuctionNotice) {
        resetBid()
    }

    fun processPOSTRequest(url: String, body: String) {
        val request = Request.Builder().url(url)
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
        BidRequestTask(request, this, null).enqueue()
    }

    internal fun processGETRequest(url: String, listener: BidRequestTask.HttpResponseListener?) {
        BidRequestTask(Request.Builder().url(url), listener).enqueue()
    }
}
