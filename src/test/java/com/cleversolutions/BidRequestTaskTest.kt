/*
 * Checks that BidRequestTask posts with the SDK user agent and OpenRTB headers, hands a JSON
 * answer to onBidResponse, and reports any other answer as a failure carrying the HTTP status.
 */
package com.cleversolutions

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.internal.services.BidRequestTask
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class BidRequestTaskTest : SdkTest() {
    private val listener = object : BiddingResponseListener {
        override fun onBidResponse(response: JSONObject) {
            events.add("bid ${response.getString("id")}")
        }

        override fun onBidRequestFailed(error: BiddingError) {
            events.add("failed ${error.code}")
        }
    }

    /**
     * Each call enqueues a new task that posts an empty JSON object to the test bidder.
     */
    private fun post() = BidRequestTask(
        Request.Builder().url("https://bidder.test/api/bid").post("{}".toRequestBody()), listener, null
    ).enqueue()

    @Test
    fun postsAndHandsTheJsonAnswerOrTheHttpCode() {
        bids.add("""{"id": "auction-1"}""")
        post()
        awaitEvent("bid auction-1")
        val request = requests.single()
        assertEquals("CAS/3.1.2", request.getHeader("User-Agent"))
        // The user agent is built from the SDK version.
        assertEquals("CAS/" + CAS.getSDKVersion(), request.getHeader("User-Agent"))
        assertEquals("2.5", request.getHeader("x-openrtb-version"))
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"))

        // A 200 answer whose body is not JSON fails with code 200.
        bids.add("not json")
        post()
        awaitEvent("failed 200")
        // With no queued answer left, the failure carries 204.
        post()
        awaitEvent("failed 204")
    }
}
