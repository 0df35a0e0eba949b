/*
 * Loads and shows interstitial and rewarded ads through the waterfall, checking the callback
 * order, the screen-blocking state, the revenue reported and the failure when nothing is loaded.
 */
package com.cleversolutions

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.internal.content.AdContentState
import com.yandex.mobile.ads.common.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FullscreenAdsTest : SdkTest() {
    @Test
    fun interstitialLoadsAndShowsWithItsRevenue() {
        MobileAds.testRevenue = 0.004
        val manager = initialize()
        manager.loadInterstitial()
        awaitEvent("loaded Interstitial")
        assertTrue(manager.isInterstitialReady())
        // Wraps the callback to record whether AdContentState blocks other ads at the moment
        // onShown fires.
        manager.showInterstitial(activity, object : AdCallback by callback {
            override fun onShown(ad: AdImpression) {
                events.add("blocked ${AdContentState.state.isBlocked}")
                callback.onShown(ad)
            }
        })
        awaitEvent("closed")
        assertEquals(listOf("blocked true", "shown Yandex 0.004 0", "closed"), events.takeLast(3))
        assertFalse(AdContentState.state.isBlocked)
        // Closing unblocks the screen, records the last interstitial time and leaves nothing
        // ready, since show clears the ready agent.
        assertTrue(AdContentState.lastInterstitialTime().get() > 0)
        assertFalse(manager.isInterstitialReady())
    }

    @Test
    fun rewardedFallsThroughAnEmptyPlacementAndCompletes() {
        val manager = initialize()
        manager.loadRewardedAd()
        awaitEvent("loaded Rewarded")
        manager.showRewardedAd(activity, callback)
        awaitEvent("closed")
        assertEquals(listOf("shown AdMob 0.001 1", "completed", "closed"), events.takeLast(3))
    }

    @Test
    fun withoutPaidRevenueTheImpressionTakesTheEcpm() {
        // Without a paid revenue, the impression falls back to the placement's eCPM, 0.003 here.
        MobileAds.testRevenue = Double.NaN
        val manager = initialize()
        manager.loadInterstitial()
        awaitEvent("loaded Interstitial")
        manager.showInterstitial(activity, callback)
        awaitEvent("closed")
        assertTrue(events.toString(), "shown Yandex 0.003 0" in events)
    }

    @Test
    fun showingWithoutALoadedAdFails() {
        val manager = initialize()
        manager.showRewardedAd(activity, callback)
        // The event is read right after the call, which relies on onMain running show inline on
        // the main thread.
        assertEquals("show failed Ad not ready", events.last())
    }
}
