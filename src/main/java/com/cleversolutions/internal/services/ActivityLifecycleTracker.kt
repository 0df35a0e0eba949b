/*
 * Receives Application activity lifecycle callbacks. It forwards activity starts to
 * AdContentState, and it forwards resumes and destroys to the registered ActivityObserver
 * listeners on CASHandler. A pause arms a delayed job that marks the app as backgrounded after 2
 * s. A resume cancels that job, so shorter absences do not count. After a counted absence,
 * notifyResumed first lets every listener see the new activity, then asks the presenter to show an
 * interstitial, and finally processes pending registry work.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.cleversolutions.basement.CASEvent
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.basement.CASJob
import com.cleversolutions.internal.content.AdContentState

internal class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
    private var resumedFromBackground = false
    private var pauseJob: CASJob? = null

    /**
     * Each listener walk reads the next node before calling the current one. Exceptions from one
     * listener are logged and do not stop the others.
     */
    private val listeners = CASEvent<ActivityObserver>()
    fun getListeners() = listeners

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        AdContentState.state.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        pauseJob?.cancel()
        pauseJob = null
        // Listeners are notified on the handler rather than inside the lifecycle callback.
        CASHandler.post { notifyResumed(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
        // For example, a pause followed by a resume after 1.5 s cancels the job, while a resume
        // after 3 s finds the app already marked as backgrounded.
        pauseJob = CASHandler.post(2000L) { markBackgrounded() }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // No work is posted when there are no listeners.
        if (listeners.getRoot() == null) return
        CASHandler.post {
            var current = listeners.getRoot()
            while (current != null) {
                val nextListener = current.getNext()
                try {
                    current.getValue().onActivityRemoved(activity)
                } catch (e: Throwable) {
                    Log.e("CAS", "From event", e)
                }
                current = nextListener
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    fun isResumedFromBackground() = resumedFromBackground

    private fun markBackgrounded() {
        resumedFromBackground = true
        // Stamps the background time for the presenter's 10 s check. With a pause at 0 s the mark
        // lands at 2 s, so a resume has to come at 12 s or later before the presenter will show an
        // ad.
        MediationRegistry.instance.presenter?.recordShowTime()
    }

    private fun notifyResumed(activity: Activity) {
        var current = listeners.getRoot()
        while (current != null) {
            val nextListener = current.getNext()
            try {
                current.getValue().onActivityChanged(activity)
            } catch (e: Throwable) {
                Log.e("CAS", "From event", e)
            }
            current = nextListener
        }
        if (resumedFromBackground) {
            // Cleared before showing, so one background period triggers at most one show attempt.
            resumedFromBackground = false
            MediationRegistry.instance.presenter?.showIfEligible(activity)
        }
        MediationRegistry.instance.processPending()
    }
}
