package com.cleversolutions

import com.cleversolutions.ads.MediationManager
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The presenter's 10 s and 60 s gaps are read from the wall clock, which Robolectric does not move:
 * the tests wait for them.
 */
class ReturnAdsTest : SdkTest() {
    private fun loadedManager(): MediationManager {
        val manager = initialize()
        manager.loadInterstitial()
        awaitEvent("loaded Interstitial")
        manager.enableAppReturnAds(callback)
        return manager
    }

    /** Leaves the app for [away] ms of the loopers' clock, and [wallClock] ms more of real time. */
    private fun returnAfter(away: Long, wallClock: Long = 0) {
        activityController.pause().stop()
        advance(away)
        Thread.sleep(wallClock)
        activityController.start().resume()
        idle()
    }

    @Test
    fun returningFromBackgroundShowsTheInterstitial() {
        loadedManager()
        returnAfter(2_500, 10_500)
        awaitEvent("closed")
        assertEquals(listOf("shown Yandex 0.001 0", "closed"), events.takeLast(2))
    }

    @Test
    fun shortAbsencesSkipsAndRecentInterstitialsShowNothing() {
        val manager = loadedManager()
        returnAfter(1_500, 10_500)
        returnAfter(2_500)
        manager.skipNextAppReturnAds()
        returnAfter(2_500, 10_500)
        assertEquals(listOf("initialized null", "loaded Interstitial"), events)

        manager.showInterstitial(activity, callback)
        awaitEvent("closed")
        manager.loadInterstitial()
        idle { events.count { it == "loaded Interstitial" } == 2 }
        val before = events.size
        returnAfter(2_500, 10_500)
        assertEquals(before, events.size)
    }
}
