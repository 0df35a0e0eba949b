/*
 * Sends an HTTP request in two phases, each run by an instance of this same Runnable type. enqueue
 * posts a builder-backed task to the IO executor, and its run executes the call synchronously and
 * wraps the outcome in an HttpResponse. It then posts a new response-backed task to CASHandler,
 * whose run hands the result to the listeners. The bidding constructor also adds OpenRTB and
 * User-Agent headers, and any failure is turned into an HttpResponse carrying the error.
 */
package com.cleversolutions.internal.services

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.basement.CASHandler
import okhttp3.Request

internal class BidRequestTask private constructor(
    private val requestBuilder: Request.Builder?,
    private val response: HttpResponse?,
    private val listener: HttpResponseListener?,
    private val bidListener: BiddingResponseListener?,
) : Runnable {

    constructor(request: Request.Builder, listener: HttpResponseListener?)
            : this(
        request.header("Accept-Charset", "UTF-8")
            .header("Accept-Language", "en-US"),
        null, listener, null
    )

    constructor(request: Request.Builder, bidListener: BiddingResponseListener?, listener: HttpResponseListener?)
            : this(
        request.header("Accept-Charset", "UTF-8")
            .header("Accept-Language", "en-US")
            // Header for OpenRTB 2.5 Version
            .header("x-openrtb-version", "2.5")
            // Header for user agent
            .header(
                "User-Agent",
                "CAS/" + CAS.getSDKVersion()
            ),
        null, listener, bidListener
    )

    override fun run() {
        // Response phase: the raw listener is called first. The bid listener then gets the parsed
        // JSON, or a BiddingError with the status code when toJson returns null.
        response?.run {
            listener?.onReceiveHttpResponse(this)
            bidListener?.let {
                val bid = toJson()
                if (bid != null)
                    it.onBidResponse(bid)
                else
                    it.onBidRequestFailed(BiddingError(code, error.toString()))
            }
            // Returning here keeps a response-backed task from issuing another request.
            return
        }
        requestBuilder?.let { builder ->
            var request = builder.build()
            // Content-Type is set only when the request has a body. The request is rebuilt because
            // the header goes on the builder, not on the built request.
            if (request.body != null) {
                builder.header("Content-Type", "application/json; charset=utf-8")
                request = builder.build()
            }
            // This block execute on the IO loop
            val call = MediationRegistry.instance.httpClient.newCall(request)
            // Stays 0 if execute throws before any response arrives. If reading the body fails,
            // the real code is kept.
            var responseCode = 0
            val response = runCatching {
                call.execute().use {
                    responseCode = it.code
                    val headers = it.headers.newBuilder().build()
                    // 204 and 304 get an explicit empty body instead of reading one.
                    if (responseCode == 204 || responseCode == 304)
                        HttpResponse(responseCode, headers, ByteArray(0))
                    else HttpResponse(responseCode, headers, it.body?.bytes())
                }
            }.getOrElse { e -> HttpResponse(responseCode, error = e) }
            CASHandler.post(
                BidRequestTask(null, response, listener, bidListener)
            )
        }
    }

    fun enqueue() {
        try {
            // A response-only task has no builder, so it is never put on the IO queue.
            if (requestBuilder != null) {
                CASHandler.postIO(this)
            }
        } catch (e: Throwable) {
            // If posting itself throws, the failure is delivered synchronously on the caller's
            // thread.
            BidRequestTask(null, HttpResponse(0, error = e), listener, bidListener).run()
        }
    }

    interface HttpResponseListener {
        fun onReceiveHttpResponse(response: HttpResponse)
    }
}
