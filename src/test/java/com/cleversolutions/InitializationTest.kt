/*
 * Checks that building a CAS manager starts the mediated networks with the app's settings, consent
 * and targeting, and that it holds its completion event back while a consent dialog is open or no
 * activity exists yet. Each test starts from the defaults that SdkTest resets. It drives the
 * loopers with idle or awaitEvent, then reads state back from the registry, the AppLovin SDK
 * object, dialogs or the log.
 */
package com.cleversolutions

import android.app.Activity
import android.app.AlertDialog
import com.applovin.sdk.AppLovinGender
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.adapters.applovin.AppLovinAdapter
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.services.ActivityContextProvider
import com.cleversolutions.internal.services.MediationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

class InitializationTest : SdkTest() {
    /**
     * Reads the SDK object that the registry's AppLovin adapter holds, so the assertions see
     * exactly what the adapter passed to that network.
     */
    private fun appLovin(): AppLovinSdk = (MediationRegistry.instance.getAdapter("AppLovin") as AppLovinAdapter).sdk

    @Test
    fun initializesEveryNetworkWithTheSettingsAndTargeting() {
        // These are set before the manager is built, so they must reach the networks at start:
        // consent 1 shows up as hasUserConsent true, gender 2 as FEMALE, and age 30 as a year of
        // birth 30 years before the current calendar year.
        CAS.settings.userConsent = 1
        CAS.settings.mutedAdSounds = true
        CAS.targetingOptions.gender = 2
        CAS.targetingOptions.age = 30
        val manager = CAS.buildManager().withCasId("demo").withUserID("user-7")
            .withCompletionListener { events.add("initialized ${it.error}") }.initialize(activity)
        assertSame(manager, CAS.manager)
        awaitEvent("initialized null")
        assertEquals(5, MediationRegistry.instance.getAdapters().count { it.status == 2 })
        val sdk = appLovin()
        // Only the key's length is checked, never its value.
        assertEquals(86, sdk.sdkKey.length)
        assertEquals("max", sdk.getMediationProvider())
        assertEquals("user-7", sdk.userIdentifier)
        assertTrue(sdk.settings.isMuted)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity))
        assertEquals(AppLovinGender.FEMALE, sdk.targetingData.gender)
        assertEquals(Calendar.getInstance()[Calendar.YEAR] - 30, sdk.targetingData.yearOfBirth)
    }

    @Test
    fun missingSettingsAreAnError() {
        // The completion event must be the only event, and its error must name the id that has no
        // mediation settings.
        initialize(casId = "unknown")
        assertTrue(events.single().startsWith("initialized Mediation settings of unknown not found"))
    }

    @Test
    fun settingsChangesReachTheStartedNetworks() {
        initialize()
        // These change after initialization, so each change must be pushed to networks already
        // running: debug mode turns on both the registry's logging and AppLovin's verbose logging.
        CAS.settings.debugMode = true
        CAS.settings.mutedAdSounds = true
        assertTrue(MediationRegistry.instance.debugLogging)
        assertTrue(appLovin().settings.isVerboseLogging)
        assertTrue(appLovin().settings.isMuted)
    }

    @Test
    fun consentFlowAsksOnceBeforeTheNetworksStart() {
        CAS.buildManager().withCasId("demo").withConsentFlow(ConsentFlow())
            .withCompletionListener { events.add("initialized ${it.error}") }.initialize(activity)
        // With a consent flow, completion waits for the dialog's answer, so nothing is recorded
        // yet.
        idle()
        assertTrue(events.isEmpty())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Declining sets userConsent to 2, and AppLovin then reports no consent.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        awaitEvent("initialized null")
        assertEquals(2, CAS.settings.userConsent)
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity))
    }

    @Test
    fun networksThatNeedAnActivityWaitForOne() {
        // Given only the Application, completion waits until an activity is created below.
        CAS.buildManager().withCasId("demo").withCompletionListener { events.add("initialized ${it.error}") }
            .initialize(RuntimeEnvironment.getApplication())
        idle()
        assertTrue(events.isEmpty())
        Robolectric.buildActivity(Activity::class.java).setup()
        awaitEvent("initialized null")
    }

    @Test
    fun contextProviderFollowsTheResumedActivity() {
        val provider = ActivityContextProvider(RuntimeEnvironment.getApplication(), null)
        CAS.buildManager().withCasId("demo").initialize(provider)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        idle()
        // The activity resumed last is current. Resuming first again makes it current, and
        // destroying it falls back to second.
        assertSame(second.get(), provider.activity)
        first.resume()
        idle()
        assertSame(first.get(), provider.activity)
        first.pause().stop().destroy()
        idle()
        assertSame(second.get(), provider.activity)
        second.pause().stop().destroy()
        idle()
        // This is null once both are destroyed, even though the activity from SdkTest's setup was
        // never paused: that one resumed before this provider existed.
        assertNull(provider.activityOrNull)
    }

    @Test
    fun validatorLogsEachNetwork() {
        initialize()
        // The validator writes one line per adapter under the CAS tag. The list is the failure
        // message, so a line without OK is named.
        CAS.validateIntegration(activity)
        idle()
        val lines = ShadowLog.getLogsForTag("CAS").map { it.msg }.filter { " adapter " in it }
        assertEquals(5, lines.size)
        assertTrue(lines.toString(), lines.all { it.endsWith(": OK") })
    }
}
