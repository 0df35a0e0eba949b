/*
 * Decides whether to show an interstitial when the app resumes after being in the background. The
 * manager is held weakly. showIfEligible returns early for a pending skip, a collected manager, a
 * blocked state, less than 10 s since the recorded time, or less than 60 s since the last
 * interstitial.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.internal.WeakReferenceDelegate
import com.cleversolutions.internal.content.AdContentState
import com.cleversolutions.internal.impl.MediationManagerImpl
import java.lang.ref.WeakReference

internal class InterstitialPresenter(
    manager: MediationManagerImpl,
    private val callback: AdCallback
) {
    /**
     * A weak reference, so this presenter does not keep the manager alive.
     */
    val manager by WeakReferenceDelegate(WeakReference(manager))

    private var skipNext = false
    private var lastShownTime = 0L

    fun recordShowTime() {
        lastShownTime = System.currentTimeMillis()
    }

    fun requestSkip() {
        skipNext = true
    }

    fun showIfEligible(activity: Activity) {
        // One requestSkip suppresses exactly one show attempt.
        if (skipNext) {
            skipNext = false
            return
        }
        val manager = manager
        if (manager == null) {
            // Once the manager is gone, the presenter unregisters itself from the registry.
            MediationRegistry.instance.presenter = null
            return
        }
        if (AdContentState.state.isBlocked) return
        val now = System.currentTimeMillis()
        if (now < lastShownTime + 10_000L) return
        // For example, if the last interstitial showed 45 s ago, this resume shows nothing.
        if (now < AdContentState.lastInterstitialTime().get() + 60_000L) return
        manager.showInterstitial(activity, callback)
    }
}
