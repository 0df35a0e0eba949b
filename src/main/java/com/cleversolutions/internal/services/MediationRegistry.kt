package com.cleversolutions.internal.services

import android.app.Application
import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.adapters.admob.AdMobAdapter
import com.cleversolutions.adapters.applovin.AppLovinAdapter
import com.cleversolutions.adapters.pangle.PangleAdapter
import com.cleversolutions.adapters.yandex.YandexAdapter
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.basement.CASHandler
import okhttp3.OkHttpClient

/**
 * The SDK-wide state: the network adapters of the application, the lifecycle tracker, work that
 * waits for an activity, the return-to-app presenter and the HTTP client.
 */
internal class MediationRegistry {
    var debugLogging = false
    var presenter: InterstitialPresenter? = null
    var httpClient: OkHttpClient = OkHttpClient()

    private var application: Application? = null
    private var tracker: ActivityLifecycleTracker? = null
    private val adapters = LinkedHashMap<String, MediationAdapter>()
    private val pending = ArrayList<Runnable>()

    /**
     * Registers one tracker on [app], with [observer] among its listeners. A new application
     * starts with new adapters.
     */
    @Synchronized
    fun track(app: Application?, observer: ActivityObserver?) {
        if (app != null && app !== application) {
            tracker?.let { application?.unregisterActivityLifecycleCallbacks(it) }
            application = app
            adapters.clear()
            tracker = ActivityLifecycleTracker().also { app.registerActivityLifecycleCallbacks(it) }
        }
        if (observer != null) tracker?.getListeners()?.add(observer)
    }

    @Synchronized
    fun getAdapter(net: String): MediationAdapter? {
        adapters[net]?.let { return it }
        val adapter = createAdapter(net) ?: return null
        adapters[net] = adapter
        return adapter
    }

    @Synchronized
    fun getAdapters() = adapters.values.toList()

    /**
     * Runs [action] on the main thread at the next activity resume.
     */
    @Synchronized
    fun postPending(action: Runnable) {
        pending.add(action)
    }

    fun processPending() {
        val actions = synchronized(this) {
            pending.toList().also { pending.clear() }
        }
        actions.forEach { CASHandler.main(it) }
    }

    companion object {
        @JvmStatic
        val instance = MediationRegistry()

        val networks = arrayOf("AppLovin", "Pangle", "Yandex", "AdMob", "myTarget")

        fun createAdapter(net: String): MediationAdapter? = when (net) {
            "AppLovin" -> AppLovinAdapter(net)
            "Pangle" -> PangleAdapter()
            "Yandex" -> YandexAdapter()
            "AdMob" -> AdMobAdapter()
            "myTarget" -> MyTargetAdapter()
            else -> null
        }
    }
}
