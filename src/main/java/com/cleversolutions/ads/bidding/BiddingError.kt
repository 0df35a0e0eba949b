package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * A failed bid: the HTTP or network code (0 when none), a message and the answer if any.
 */
class BiddingError @JvmOverloads constructor(
    val code: Int,
    val message: String,
    val response: JSONObject? = null
) {
    constructor(message: String) : this(0, message)

    override fun toString() = "$message (code $code)"
}

interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)
    fun onBidRequestFailed(error: BiddingError)
}

/**
 * Tells a losing bidder who won at what price; [reason] is an OpenRTB loss reason (102 lost to a
 * higher bid).
 */
class AuctionNotice(val network: String, val price: Double, val reason: Int)
