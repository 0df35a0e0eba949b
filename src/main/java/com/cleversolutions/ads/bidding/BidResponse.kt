package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * A bid: its price (eCPM, USD), id and ad markup, and the billing URL whose price macro takes the
 * clearing price.
 */
class BidResponse @JvmOverloads constructor(
    val price: Double,
    val id: String? = null,
    val adMarkup: String? = null,
    private val billingUrl: String? = null
) {
    fun createBillingUrl(price: Double): String? {
        return billingUrl?.replace("\${AUCTION_PRICE}", price.toString())
    }

    companion object {
        /**
         * The first bid of an OpenRTB answer, or null when it has none.
         */
        fun fromOpenRTB(json: JSONObject): BidResponse? {
            val bid = json.optJSONArray("seatbid")?.optJSONObject(0)
                ?.optJSONArray("bid")?.optJSONObject(0) ?: return null
            return BidResponse(
                bid.optDouble("price", 0.0),
                bid.optString("id"),
                bid.optString("adm").ifEmpty { null },
                bid.optString("burl").ifEmpty { null }
            )
        }
    }
}
