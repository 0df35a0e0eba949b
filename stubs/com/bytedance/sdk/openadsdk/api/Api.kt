// Stand-in for the Pangle SDK (not the real SDK).
package com.bytedance.sdk.openadsdk.api

import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

interface PangleAd {
	val mediaExtraInfo: Map<String, Any>?
}

interface PAGClientBidding {
	fun win(price: Double?) { PAGSdk.biddingNotices.add("win $price") }
	fun loss(price: Double?, reason: String?, bidder: String?) { PAGSdk.biddingNotices.add("loss $price $reason $bidder") }
}

internal fun later(vararg actions: () -> Unit) = actions.forEach { Handler(Looper.getMainLooper()).post(it) }

internal fun <T> load(id: String?, ad: (Map<String, Any>) -> T, loaded: (T) -> Unit, failed: (Int, String) -> Unit) = later({
	// Fills any non-empty id at testPrice without a request, unlike Pangle.
	if (id.isNullOrEmpty()) failed(20001, "No ad") else loaded(ad(mapOf("price" to PAGSdk.testPrice, "tag_id" to id)))
})
