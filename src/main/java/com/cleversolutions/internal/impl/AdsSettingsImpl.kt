/*
 * Setting debugMode or mutedAdSounds stores the value and passes it at once to adapters already
 * started; debugMode also switches the registry's debug logging.
 */
package com.cleversolutions.internal.impl

import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.internal.services.MediationRegistry

/**
 * Changes of debug mode and muting reach the started networks at once.
 */
internal class AdsSettingsImpl : AdsSettings {
    override var debugMode = false
        set(value) {
            field = value
            MediationRegistry.instance.debugLogging = value
            startedAdapters().forEach { it.onDebugModeChanged(value) }
        }

    override var mutedAdSounds = false
        set(value) {
            field = value
            startedAdapters().forEach { it.onMuteAdSoundsChanged(value) }
        }

    override var taggedAudience = 0
    override var userConsent = 0
    override var ccpaStatus = 0

    /**
     * Only adapters with status 2 (ready) are told; ones still initializing or failed do not get
     * the change.
     */
    private fun startedAdapters() = MediationRegistry.instance.getAdapters().filter { it.status == 2 }
}
