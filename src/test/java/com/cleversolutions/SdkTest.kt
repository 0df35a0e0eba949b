/*
 * Base class for the Robolectric tests. Before each test it starts a MockWebServer, routes every
 * SDK HTTP call to it and resets the global CAS settings and the stub SDKs' test values. It then
 * creates the resumed activity that tests hand to the SDK. Tests drive the main and CASHandler
 * loopers through idle, advance and awaitEvent, and read what the SDK reported as strings in
 * events. stopSdkTest shuts the server and clears the registry's presenter.
 */
package com.cleversolutions

import android.app.Activity
import android.os.Looper
import android.view.View
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.content.AdContentState
import com.cleversolutions.internal.services.MediationRegistry
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the SDK as an app does, with every HTTP request sent to a MockWebServer on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and empty
     * lists.
     */
    val server = MockWebServer()
    /** Answers of the bid server, in order; without one it has no bid (204). */
    val bids = ConcurrentLinkedQueue<String>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /** What the SDK told the app. */
    val events = CopyOnWriteArrayList<String>()
    val views = CopyOnWriteArrayList<View>()
    lateinit var activityController: ActivityController<Activity>
    lateinit var activity: Activity

    @Before
    fun startSdkTest() {
        // Every request is recorded first, then answered by its path. Any path not matched below
        // gets an empty 200 response.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                return when {
                    // poll removes the body, so each one answers a single request: with two bodies
                    // queued and three bid requests, the third gets 204.
                    request.path == "/api/bid" -> bids.poll()?.let { MockResponse().setBody(it) }
                        ?: MockResponse().setResponseCode(204)
                    request.path == "/image.png" -> MockResponse().setBody(okio.Buffer().write(PNG))
                    else -> MockResponse()
                }
            }
        }
        server.start()
        // Keeps each request's path and query but swaps the scheme, host and port for the local
        // server's, so calls to any host reach the dispatcher as plain HTTP.
        MediationRegistry.instance.httpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        // These settings are shared across the JVM, so each test resets them; otherwise a value
        // set by one test would leak into the next.
        CAS.settings.apply {
            debugMode = false
            mutedAdSounds = false
            taggedAudience = 0
            userConsent = 0
            ccpaStatus = 0
        }
        CAS.targetingOptions.apply {
            gender = 0
            age = 0
        }
        AppLovinSdk.testRevenue = 0.001
        PAGSdk.testPrice = 1.0
        PAGSdk.biddingNotices.clear()
        com.yandex.mobile.ads.common.MobileAds.testRevenue = 0.001
        // Zeroed so that the time of an interstitial from an earlier test is not carried over.
        AdContentState.lastInterstitialTime().set(0L)
        activityController = Robolectric.buildActivity(Activity::class.java).setup()
        activity = activityController.get()
    }

    @After
    fun stopSdkTest() {
        server.shutdown()
        MediationRegistry.instance.presenter = null
    }

    /** Runs the main and background loopers until [done], waiting for HTTP calls in between. */
    fun idle(done: () -> Boolean = NONE) {
        // With no condition, this makes exactly 3 rounds. With a condition, it makes up to 300
        // rounds with a 10 ms sleep each, so a wait lasts at least about 3 s before it fails. The
        // sleep gives OkHttp's threads time to finish calls to the local server.
        repeat(if (done == NONE) 3 else 300) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(CASHandler.handler.looper).idle()
            if (done()) return
            Thread.sleep(10)
        }
        // NONE is matched by identity, since lambdas compare that way: a caller's own { false }
        // would run all 300 rounds and then fail.
        if (done != NONE) fail("Timed out; events: $events")
    }

    /** Moves the clock on in half seconds, running what falls due on both loopers. */
    fun advance(millis: Long) {
        // Integer division drops any remainder: 2_500 ms gives 5 steps, 1_499 gives 2, and
        // anything under 500 moves nothing.
        repeat((millis / 500).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            idle()
        }
    }

    fun initialize(testMode: Boolean = true, casId: String = "demo"): MediationManager {
        val manager = CAS.buildManager().withCasId(casId).withTestAdMode(testMode)
            .withCompletionListener { events.add("initialized ${it.error}") }
            .initialize(activity)
        manager.onAdLoadEvent.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {
                events.add("loaded $type")
            }

            override fun onAdFailedToLoad(type: AdType, error: String) {
                events.add("failed $type $error")
            }
        })
        // Waits for the completion event whatever its error, so a failed start still returns the
        // manager and the test can check the message.
        idle { events.any { it.startsWith("initialized") } }
        return manager
    }

    fun awaitEvent(event: String) = idle { event in events }

    /**
     * One listener shared by all ads of a test. onShown writes the network, revenue and price
     * accuracy, as in "shown Yandex 0.001 0".
     */
    val callback = object : AdViewListener {
        override fun onAdViewLoaded(view: View) {
            views.add(view)
        }

        override fun onAdViewFailed(error: String) {
            events.add("view failed $error")
        }

        override fun onShown(ad: AdImpression) {
            events.add("shown ${ad.network} ${ad.revenue} ${ad.priceAccuracy}")
        }

        override fun onShowFailed(message: String) {
            events.add("show failed $message")
        }

        override fun onClicked() {
            events.add("clicked")
        }

        override fun onComplete() {
            events.add("completed")
        }

        override fun onClosed() {
            events.add("closed")
        }
    }

    companion object {
        val NONE = { false }
        /** A 1x1 PNG. */
        val PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
        )
    }
}
