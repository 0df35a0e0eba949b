package com.cleversolutions.ads

import android.app.Activity
import android.app.AlertDialog

/**
 * Asks the user for consent once, before the networks initialize, when it is not known yet.
 */
class ConsentFlow @JvmOverloads constructor(val isEnabled: Boolean = true) {

    internal fun show(activity: Activity, settings: AdsSettings, onDone: () -> Unit) {
        val answer = { status: Int ->
            settings.userConsent = status
            onDone()
        }
        AlertDialog.Builder(activity)
            .setTitle("Personalised ads")
            .setMessage("May the ads in this app use your data to be more relevant to you?")
            .setCancelable(false)
            .setPositiveButton("Allow") { _, _ -> answer(1) }
            .setNegativeButton("Deny") { _, _ -> answer(2) }
            .show()
    }
}
