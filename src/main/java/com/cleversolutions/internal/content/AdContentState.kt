package com.cleversolutions.internal.content

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

/**
 * Whether a full-screen ad is on screen, and when the last interstitial was shown.
 */
internal class AdContentState {
    @Volatile
    var isBlocked = false

    private var shownOver: WeakReference<Activity>? = null

    /**
     * A full-screen ad is shown over [activity].
     */
    fun block(activity: Activity?) {
        shownOver = activity?.let { WeakReference(it) }
        isBlocked = true
    }

    /**
     * The activity the ad was shown over coming to front again means the ad's screen is gone.
     */
    fun onActivityStarted(activity: Activity) {
        if (isBlocked && shownOver?.get() === activity) isBlocked = false
    }

    companion object {
        @JvmStatic
        val state = AdContentState()

        private val lastInterstitial = AtomicLong(0L)

        @JvmStatic
        fun lastInterstitialTime() = lastInterstitial
    }
}
