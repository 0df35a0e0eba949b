/*
 * Receives the activity that became current or was removed.
 */
package com.cleversolutions.internal.services

import android.app.Activity

internal interface ActivityObserver {
    fun onActivityChanged(activity: Activity)
    fun onActivityRemoved(activity: Activity)
}
