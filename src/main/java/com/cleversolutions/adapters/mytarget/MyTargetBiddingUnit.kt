/*
 * Builds a JSON bid request for one ad slot, posts it, and holds the winning bid's billing URL
 * until the caller asks for it to be sent. bid() clears any old win state, creates a new auction
 * id and picks the impression shape from the ad size. onBidResponse rejects a bid that has no id.
 * sendWinNotice only stores the billing URL, so sendPendingWinNotice must follow it for the URL to
 * be requested. initAgent builds the display agent for the unit's ad type.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.my.target.common.MyTargetManager
import java.util.UUID
import org.json.JSONObject
import org.json.JSONStringer

/**
 * slotId is sent as the impression tagid and passed to each agent; a null adSize selects the
 * sizeless video request instead of a fixed banner size.
 */
class MyTargetBiddingUnit(
    type: Int,
    data: MediationInfo,
    private val slotId: Int,
    private val adSize: AdSize?,
    private val adapter: MyTargetAdapter
) : BiddingUnit(type, data) {

    // Billing URL stored on win notice, requested once by sendPendingWinNotice
    private var winNoticeUrl: String? = null

    /**
     * The field is cleared before the request, so a repeated call sends nothing until a new win
     * notice stores another URL.
     */
    fun sendPendingWinNotice() {
        winNoticeUrl?.let { url ->
            winNoticeUrl = null
            processGETRequest(url, null)
        }
    }

    override fun bid(request: BidRequest) {
        // Fails before any body is built, so no request is posted and the win state is left
        // untouched.
        if (!request.isValidUserIP()) {
            onBidRequestFailed("Ip Address can not be null")
            return
        }
        val bidToken = MyTargetManager.getBidderToken(request.context)
        val body = JSONStringer()
        // Drops a billing URL left from an earlier auction, so a later sendPendingWinNotice cannot
        // bill a bid from a previous round.
        winNoticeUrl = null
        // The same auction id serves as the request id, the impression id and the companion ad id.
        auctionId = UUID.randomUUID().toString()

        // JSONStringer writes in call order, and every object() or array() below is closed by a
        // matching end call; dropping one makes the builder reject later keys or the final output.
        body.`object`().key("id").value(auctionId)
        body.key("imp").array()
        body.`object`().key("id").value(auctionId)
        body.key("tagid").value(slotId.toString())
        body.key("displaymanager").value("myTarget")
        body.key("displaymanagerver").value("5.16.4")
        request.appendImpInfo(body)

        // Heights are rounded down to a fixed size: for example, 300 gives 300x250, 100 gives
        // 728x90, and 60 or 0 gives 320x50.
        val height = adSize?.height
        when {
            height == null -> {
                // Without a size, an interstitial also offers a banner with the interstitial flag.
                // Every sizeless type offers video.
                if (type == AdType.Interstitial.mask) {
                    body.key("banner").`object`() // Banner
                    body.key("pos").value(7L)
                    request.appendScreenSizeDP(body)
                    body.endObject()

                    body.key("instl").value(1L) // interstitial
                }

                body.key("video").`object`() // Video
                request.appendScreenSizeDP(body)
                body.key("mimes").array().value("video/mp4")
                body.endArray()
                body.key("minduration").value(5L)
                body.key("maxduration").value(60L)
                body.key("companiontype").value(1L)
                body.key("protocols").array()
                    .value(3L).value(4L)
                    .endArray()
                // A rewarded ad asks for non-skippable video; other types allow skipping.
                body.key("skip").value(if (type == AdType.Rewarded.mask) 0L else 1L)
                body.key("pos").value(7L)

                body.key("companionad").array()
                body.`object`().key("id").value(auctionId)
                body.key("btype").array().value(4L).endArray()
                body.key("pos").value(4L)
                body.endObject()
                body.endArray()
                body.endObject() // End Video
            }
            height > 249 -> {
                body.key("banner").`object`() // Banner
                body.key("h").value(250L)
                body.key("w").value(300L)
                body.endObject()
            }
            height > 89 -> {
                body.key("banner").`object`() // Banner
                body.key("h").value(90L)
                body.key("w").value(728L)
                body.endObject()
            }
            else -> {
                body.key("banner").`object`() // Banner
                body.key("h").value(50L)
                body.key("w").value(320L)
                body.endObject()
            }
        }
        // Closes the impression object and then the imp array, in that order, before the top-level
        // sections start.
        body.endObject() // End Impression
        body.endArray()

        body.key("app").`object`()
        body.key("id").value(adapter.appID)
        request.appendAppInfo(body)
        body.endObject()

        body.key("device").`object`()
        request.appendDeviceInfo(body)
        body.endObject()

        body.key("regs").`object`()
        request.appendRegsInfo(body)
        body.endObject()

        body.key("user").`object`()
        // The user id is the advertising id, while the bidder token from MyTargetManager goes
        // under ext.buyeruid.
        body.key("id").value(request.advertId)
        body.key("ext").`object`()
            .key("buyeruid").value(bidToken)
            .endObject()
        request.appendUserInfo(body)
        body.endObject()

        body.key("ext").`object`()
            .key("pid").value(adapter.sspId)
            .endObject()
        request.appendBodyInfo(body)
        body.endObject()
        // The body is serialized only after the outermost object has been closed.
        processPOSTRequest("https://ad.mail.ru/api/bid", body.toString())
    }

    /**
     * The markup handed on is the bid id itself; it is null when no bid has been stored.
     */
    override fun getAdMarkup() = bid?.id

    override fun initAgent(): MediationAgent {
        // Other types throw NotImplementedError.
        return when (type) {
            AdType.Banner.mask -> BannerAgent(slotId, this)
            AdType.Interstitial.mask -> InterstitialAgent(slotId, this)
            AdType.Rewarded.mask -> RewardedAgent(slotId, this)
            else -> throw NotImplementedError()
        }
    }

    /**
     * updateBid runs first so that the check reads this response's bid; a missing or empty id
     * reports error code 0 and skips the parent handler.
     */
    override fun onBidResponse(response: JSONObject) {
        updateBid(response)
        if (bid?.id.isNullOrEmpty()) {
            onBidRequestFailed(BiddingError(0, "Bid ID is empty", response))
            return
        }
        super.onBidResponse(response)
    }

    override fun sendWinNotice(nextPrice: Double, listener: BiddingResponseListener) {
        // The billing URL is built from the next price and only stored here; it is null when there
        // is no bid.
        winNoticeUrl = bid?.createBillingUrl(nextPrice)
        super.sendWinNotice(nextPrice, listener)
    }
}
