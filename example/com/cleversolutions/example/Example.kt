/*
 * Runs a demo of the ads SDK end to end. The activity builds a CAS manager with the "demo" id in
 * test ad mode and registers a load callback. It then requests an interstitial, a rewarded ad and
 * a banner, and each interstitial or rewarded ad that loads is shown at once through a Printer
 * that prints its events. The Robolectric test starts a MockWebServer, points every request of the
 * registry's OkHttp client at it, and only then sets up the activity, so the requests started from
 * onCreate already reach the local server.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.cleversolutions.ads.AdImpression
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.services.MediationRegistry
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's part: initialize with the demo casId in test ad mode, load and show each ad type, and
 * print what the SDK tells.
 */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = CAS.buildManager().withCasId("demo").withTestAdMode(true)
            .withCompletionListener { println("Initialized, error: ${it.error}") }
            .initialize(this)
        // Registered right after initialize returns; any interstitial or rewarded load leads
        // straight to a show call, so each success produces a show attempt.
        manager.onAdLoadEvent.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {
                println("$type loaded")
                if (type == AdType.Interstitial) manager.showInterstitial(this@ExampleActivity, Printer(type))
                if (type == AdType.Rewarded) manager.showRewardedAd(this@ExampleActivity, Printer(type))
            }

            override fun onAdFailedToLoad(type: AdType, error: String) = println("$type failed to load: $error")
        })
        manager.loadInterstitial()
        manager.loadRewardedAd()
        // The banner has no show step; its loaded view and its ad events reach the Printer passed
        // here.
        manager.loadBanner(AdSize.BANNER, Printer(AdType.Banner))
    }

    private class Printer(private val type: AdType) : AdViewListener {
        override fun onAdViewLoaded(view: View) = println("$type view: ${view.javaClass.simpleName}")
        override fun onShown(ad: AdImpression) = println("$type shown by ${ad.network}, revenue ${ad.revenue} USD")
        override fun onShowFailed(message: String) = println("$type show failed: $message")
        override fun onComplete() = println("$type completed")
        override fun onClosed() = println("$type closed")
    }
}

/**
 * Starts the example under Robolectric, with the myTarget bid server served on this machine.
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {
    @Test
    fun run() {
        val server = MockWebServer()
        // The bid server has no bid for this app.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(204)
        }
        server.start()
        MediationRegistry.instance.httpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        // 100 rounds with a 20 ms sleep each give background HTTP calls about 2 seconds to finish
        // and post their results back; anything posted after the last round never runs.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // The looper of CASHandler.handler is idled as well, so work posted to that handler
            // runs even if it is not the main looper.
            shadowOf(CASHandler.handler.looper).idle()
            Thread.sleep(20)
        }
        server.shutdown()
    }
}
