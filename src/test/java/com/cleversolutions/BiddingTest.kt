/*
 * Runs auctions between bidding networks and the waterfall for fullscreen ads, checking win and
 * loss notices, the bid request body, the price billed and which network ends up shown.
 */
package com.cleversolutions

import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.ads.android.CAS
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class BiddingTest : SdkTest() {
    /**
     * Builds an OpenRTB answer with one bid; ${'$'} keeps a literal dollar sign, so the billing
     * URL holds the AUCTION_PRICE macro, which is replaced with the paid price before billing.
     */
    private fun bid(id: String, price: Double) = """{"seatbid": [{"bid": [{"id": "$id", "price": $price,
        "burl": "https://ad.test/billing?price=${'$'}{AUCTION_PRICE}"}]}]}"""

    private fun billings() = requests.count { it.path!!.startsWith("/billing") }

    @Test
    fun myTargetWinsTheAuctionAndBillsOnceWhenShown() {
        AppLovinSdk.testRevenue = 0.002
        PAGSdk.testPrice = 2.5
        CAS.targetingOptions.gender = 2
        bids.add(bid("bid-1", 5.0))
        val manager = CAS.buildManager().withCasId("demo").withTestAdMode(true)
            .withFramework("Unity", "2022.3").withMediationExtras("key", "value").initialize(activity)
        idle()
        manager.loadInterstitial()
        idle { manager.isInterstitialReady() }
        // Pangle lost to the 5.0 myTarget bid and got a loss notice with code 102.
        assertEquals(listOf("loss 5.0 102 mytarget"), PAGSdk.biddingNotices)
        val body = JSONObject(requests.single().body.readUtf8())
        val imp = body.getJSONArray("imp").getJSONObject(0)
        // The request carries the placement, the interstitial flag, the framework and extras from
        // the builder, the ip from the settings, gender 2 sent as F, and the test flag.
        assertEquals("6481", imp.getString("tagid"))
        assertEquals(1, imp.getInt("instl"))
        assertEquals("Unity", body.getJSONObject("app").getJSONObject("ext").getString("framework"))
        assertEquals("value", body.getJSONObject("app").getJSONObject("ext").getString("key"))
        assertEquals("127.0.0.1", body.getJSONObject("device").getString("ip"))
        assertEquals("F", body.getJSONObject("user").getString("gender"))
        assertEquals("demo-ssp", body.getJSONObject("ext").getString("pid"))
        assertEquals(1, body.getInt("test"))
        // Winning alone bills nothing; the billing URL is hit only when the ad is shown.
        assertEquals(0, billings())
        manager.showInterstitial(activity, callback)
        awaitEvent("closed")
        idle { billings() == 1 }
        // The billed price is the second price, 3.0, not the 5.0 bid.
        assertEquals("/billing?price=3.0", requests.last().path)
        // A further idle confirms that the show bills exactly once.
        idle()
        assertEquals(1, billings())
        assertTrue(events.toString(), "shown myTarget 0.005 2" in events)
    }

    @Test
    fun appLovinMaxWinsWithItsRevenue() {
        AppLovinSdk.testRevenue = 0.01
        val manager = initialize()
        manager.loadInterstitial()
        awaitEvent("loaded Interstitial")
        // AppLovin's 0.01 revenue bids as 10.0, a thousand times larger, and beats Pangle.
        assertEquals(listOf("loss 10.0 102 applovin"), PAGSdk.biddingNotices)
        manager.showInterstitial(activity, callback)
        awaitEvent("closed")
        assertTrue(events.toString(), "shown AppLovin 0.01 1" in events)

        AppLovinSdk.testRevenue = 0.02
        manager.loadRewardedAd()
        awaitEvent("loaded Rewarded")
        manager.showRewardedAd(activity, callback)
        idle { "shown AppLovin 0.02 1" in events }
        awaitEvent("completed")
    }

    @Test
    fun pangleWinsAtTheNextPrice() {
        PAGSdk.testPrice = 20.0
        val manager = initialize()
        manager.loadRewardedAd()
        awaitEvent("loaded Rewarded")
        // Pangle's 20.0 bid wins and is notified at 3.0, the next price below it.
        assertEquals(listOf("win 3.0"), PAGSdk.biddingNotices)
        manager.showRewardedAd(activity, callback)
        awaitEvent("closed")
        assertEquals(listOf("shown Pangle 0.02 2", "completed", "closed"), events.takeLast(3))
    }

    @Test
    fun aBidWithoutAnIdIsNoBid() {
        // A bid without an id loses to the AdMob waterfall and is never billed.
        bids.add(bid("", 50.0))
        val manager = initialize()
        manager.loadRewardedAd()
        awaitEvent("loaded Rewarded")
        manager.showRewardedAd(activity, callback)
        awaitEvent("closed")
        assertTrue(events.toString(), "shown AdMob 0.001 1" in events)
        assertEquals(0, billings())
    }
}
