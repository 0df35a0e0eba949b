/*
 * Checks the banner path end to end: loads at two sizes, each rendered into a view the app
 * receives, the 30 s refresh and its pause, and the last-page ad when no network fills.
 */
package com.cleversolutions

import android.widget.ImageView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.nativead.CASNativeView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BannerTest : SdkTest() {
    private fun rendered(index: Int) = (views[index] as NativeAdView).getChildAt(0) as CASNativeView

    @Test
    fun bannersOfEachSizeReachTheAppAndRefresh() {
        val manager = initialize(testMode = false)
        // Reads the private banner controller and its fields by name, so renaming banner, agents
        // or ready in MediationManagerImpl breaks this test.
        val banner = manager.javaClass.getDeclaredField("banner").apply { isAccessible = true }.get(manager)
        val agents = banner.javaClass.getDeclaredField("agents").apply { isAccessible = true }.get(banner) as List<*>
        // The host may pause and resume a banner before any ad is received.
        agents.filterIsInstance<MediationBannerAgent>().forEach { it.pause(); it.resume() }
        manager.loadBanner(AdSize.BANNER, callback)
        idle { views.size == 1 && events.any { it.startsWith("shown") } }
        assertEquals("shown AdMob 0.001 1", events.last())
        assertEquals("Headline", rendered(0).headlineView!!.text)
        assertNull(rendered(0).mediaView)

        manager.loadBanner(AdSize.MEDIUM_RECTANGLE, callback)
        idle { views.size == 2 }
        // Unlike the standard banner, the medium rectangle renders a media view, and its height is
        // 250 dp in pixels.
        assertTrue(rendered(1).mediaView is MediaView)
        assertEquals((250 * activity.resources.displayMetrics.density).toInt(), views[1].layoutParams.height)

        // One REFRESH_INTERVAL reloads the banner and delivers a third view.
        advance(30_000)
        assertEquals(3, views.size)
        val agent = banner.javaClass.getDeclaredField("ready").apply { isAccessible = true }.get(banner)
        (agent as MediationBannerAgent).refreshTimerPause = true
        // While refreshTimerPause is set, each expiry only reschedules, so two intervals pass with
        // no new view.
        advance(60_000)
        assertEquals(3, views.size)
        agent.refreshTimerPause = false
        // After unpausing, the next expiry reloads the banner.
        advance(30_000)
        assertEquals(4, views.size)
    }

    @Test
    fun lastPageAdShowsWhenNoNetworkFills() {
        // The nobanner settings leave the load with no fill, so the last-page content is rendered
        // directly as a CASNativeView.
        val manager = initialize(testMode = false, casId = "nobanner")
        manager.lastPageAdContent = LastPageAdContent("Our game", "Play it", imageURL = "https://img.test/image.png")
        manager.loadBanner(AdSize.MEDIUM_RECTANGLE, callback)
        idle { views.isNotEmpty() }
        val view = views.single() as CASNativeView
        assertEquals("Our game", view.headlineView!!.text)
        assertEquals("Play it", view.bodyView!!.text)
        assertNull(view.iconView)
        idle { (view.mediaView as ImageView).drawable != null }
        // The image URL is requested once, and only its path is compared.
        assertEquals("/image.png", requests.single().path)
    }
}
