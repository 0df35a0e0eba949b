/*
 * Runs a client-side bid for one slot. bid creates the agent that matches the ad type, sets it up
 * and starts its load. onLoaded then reads the price from the loaded ad's extra info and sets the
 * bid, or fails it. Win and loss notices are passed to the ad's PAGClientBidding, which is reached
 * through PangleAdProvider. initAgent depends on bid having set an agent first.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import java.util.Locale

class PangleBiddingUnit(type: Int, data: MediationInfo, private val slotId: String)
	: BiddingUnit(type, data) {

	override fun bid(request: BidRequest) {
		val agent: MediationAgent
		// Any other format fails the bid without creating an agent.
		when (type) {
			AdType.Banner.mask -> agent = PangleBannerAgent(slotId)
			AdType.Interstitial.mask -> agent = PangleInterstitialAgent(slotId)
			AdType.Rewarded.mask -> agent = PangleRewardedAgent(slotId)
			else -> {
				onBidRequestFailed("Not supported format")
				return
			}
		}
		// Both setup calls come before beginRequest, so the agent is configured before its load
		// starts.
		initAgentOnBidRequest(agent)
		setSelfLoadListenerFor(agent)
		agent.beginRequest()
	}

	override fun initAgent(): MediationAgent {
		// The !! throws NullPointerException if no agent has been set, so this must not run before
		// bid.
		return agent!!
	}

	override fun isAdCached(): Boolean {
		// Counts as cached only when both the base unit and the current agent report a cached ad.
		return super.isAdCached() && agent?.isAdCached() == true
	}

	override fun onLoaded(agent: MediationAgent) {
		// Ignores load callbacks from any agent other than the current one.
		if (this.agent != agent) return
		val info = (agent as? PangleAdProvider)?.ad?.mediaExtraInfo
		if (info == null) {
			onBidRequestFailed(BiddingError(0, "Loaded but ad info is null", null))
			return
		}
		// A price that is missing or not a Number fails the bid in the else branch below.
		val price = info["price"] as? Number
		if (price != null) {
			val priceValue = price.toDouble()
			// A positive price is bid as-is with accuracy 1. Zero or a negative price is bid as
			// lastPrice if that is positive, otherwise as 0.001, with accuracy 2. For example,
			// price 0 with lastPrice 0.5 bids 0.5.
			if (priceValue > 0.0) {
				priceAccuracy = 1
				setBid(BidResponse(priceValue))
			} else {
				agent.warning("Loaded with unknown price")
				priceAccuracy = 2
				setBid(BidResponse(if (lastPrice > 0.0) lastPrice else 0.001))
			}
			// Reached only after setBid; the failure paths skip the base onLoaded.
			super.onLoaded(agent)
		} else {
			onBidRequestFailed(BiddingError(0, "Loaded but price is null", null))
		}
	}

	override fun sendLossNotice(notice: AuctionNotice) {
		// If no ad exposes PAGClientBidding, the notice is dropped and the bid is not reset.
		val clientBidding: PAGClientBidding = (agent as? PangleAdProvider)?.bidding ?: return
		// Unlisted names are lowercased with Locale.ENGLISH so the result does not depend on the
		// device locale; for example, "MyNet" becomes "mynet".
		val networkId = when (notice.network) {
			"AdMob" -> "admob"
			"AppLovin" -> "applovin"
			"Facebook" -> "fan"
			"IronSource" -> "is"
			"MAX" -> "applovin"
			"Tapjoy" -> "tapjoy"
			else -> notice.network.lowercase(Locale.ENGLISH)
		}
		// Reasons 102 and 103 both send "102"; any reason other than 100, 102, 103 or 2 sends "1".
		val reason = when (notice.reason) {
			100 -> "100"
			102, 103 -> "102"
			2 -> "2"
			else -> "1"
		}
		clientBidding.loss(notice.price, reason, networkId)
		// Reset price
		resetBid()
	}

	override fun sendWinNotice(nextPrice: Double, listener: BiddingResponseListener) {
		val clientBidding = (agent as? PangleAdProvider)?.bidding
		if (clientBidding != null) {
			// Called when the bidding wins the auction.
			clientBidding.win(nextPrice)
			// Success is reported with an empty JSON object.
			listener.onBidResponse(JSONObject())
		} else {
			listener.onBidRequestFailed(BiddingError("Bid client is null"))
		}
	}
}
