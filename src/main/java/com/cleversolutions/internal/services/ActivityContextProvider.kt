/*
 * Tracks the app's activities as weak references and serves the newest live, non-finishing one as
 * the Activity for mediation code. onActivityChanged moves the resumed activity to the end of the
 * list, and onActivityRemoved drops the destroyed activity along with dead or finishing entries.
 * getActivityOrNull checks the cached currentActivity first and otherwise scans the list from its
 * newest end. Both update callbacks do nothing while AdContentState reports a blocked state. All
 * list access is synchronized on activityRefs, but currentActivity is also read outside the lock.
 */
package com.cleversolutions.internal.services

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.internal.content.AdContentState
import java.lang.ref.WeakReference

internal class ActivityContextProvider(
    private val app: Application?,
    activity: Activity?
) : ContextService, ActivityObserver {

    /**
     * Newest known activity. It may point to a finishing activity or a cleared reference until the
     * next update.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Ordered oldest to newest. The constructor's activity goes in here without becoming
     * currentActivity, so the first lookup reaches it through the list scan.
     */
    private val activityRefs = ArrayList<WeakReference<Activity>>()

    init {
        if (activity != null) {
            activityRefs.add(WeakReference(activity))
        }
    }

    override fun getActivity(): Activity {
        return getActivityOrNull() ?: throw ActivityNotFoundException()
    }

    override fun getActivityOrNull(): Activity? {
        val current = currentActivity?.get()
        if (current != null && !current.isFinishing) {
            return current
        }
        synchronized(activityRefs) {
            // Scans from newest to oldest and removes cleared or finishing entries as it passes
            // them. For example, [A, B(finishing)] returns A and leaves [A]. Removing at i while
            // counting down does not shift the entries still to be visited.
            for (i in activityRefs.lastIndex downTo 0) {
                val activity = activityRefs[i].get()
                if (activity != null && !activity.isFinishing) return activity
                activityRefs.removeAt(i)
            }
        }
        // If no live entry is left, this falls back to the cached activity, which may be finishing
        // or null.
        return currentActivity?.get()
    }

    override fun getApplication(): Application {
        // A missing Application is reported with the same exception as a missing activity.
        return app ?: throw ActivityNotFoundException()
    }

    override fun getContext(): Context {
        // Always the application context, never an activity.
        return getApplication()
    }

    override fun getContextOrNull(): Context? {
        return app
    }

    override fun onActivityRemoved(activity: Activity) {
        if (AdContentState.state.isBlocked) return
        synchronized(activityRefs) {
            // Filter out dead refs and the destroyed activity without allocation
            var writeIndex = 0
            val count = activityRefs.size
            for (readIndex in 0 until count) {
                val ref = activityRefs[readIndex]
                val activeActivity = ref.get()
                if (activeActivity != null && activeActivity != activity && !activeActivity.isFinishing) {
                    if (writeIndex != readIndex) {
                        activityRefs[writeIndex] = ref
                    }
                    writeIndex++
                }
            }
            // Remove trailing entries
            if (writeIndex < activityRefs.size) {
                // Trims the tail from the end, so no elements have to shift.
                for (i in activityRefs.lastIndex downTo writeIndex) {
                    activityRefs.removeAt(i)
                }
            }
            // The newest survivor becomes current, or null when none remain.
            currentActivity = activityRefs.lastOrNull()
        }
    }

    override fun onActivityChanged(activity: Activity) {
        if (AdContentState.state.isBlocked) return
        // If the activity is already current, there is nothing to reorder.
        if (currentActivity?.get() == activity) return
        synchronized(activityRefs) {
            val count = activityRefs.size
            var writeIndex = 0
            for (readIndex in 0 until count) {
                // Drops existing references to this activity so it can be placed at the end. For
                // example, [A, B, C] with B resumed compacts to [A, C] and then stores B in the
                // freed slot, giving [A, C, B].
                if (activityRefs[readIndex].get() != activity) {
                    if (writeIndex != readIndex) {
                        activityRefs[writeIndex] = activityRefs[readIndex]
                    }
                    writeIndex++
                }
            }
            val newRef = WeakReference(activity)
            // writeIndex equals the size only when nothing was removed, and in that case the new
            // reference is appended.
            if (writeIndex == activityRefs.size) {
                activityRefs.add(newRef)
            } else {
                activityRefs[writeIndex] = newRef
            }
            currentActivity = newRef
        }
        if (MediationRegistry.instance.debugLogging)
            Log.d("CAS", "Activity changed")
    }
}
