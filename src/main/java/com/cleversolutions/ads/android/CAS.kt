package com.cleversolutions.ads.android

import android.app.Activity
import android.app.Application
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.impl.AdsSettingsImpl
import com.cleversolutions.internal.impl.ManagerBuilderImpl
import com.cleversolutions.internal.IntegrationValidator
import kotlin.ReplaceWith

/**
 * Mobile Advertising SDK for Mediation.
 */
@Suppress("unused")
object CAS {

    /**
     * Get the current direct access for modify Ads settings.
     */
    @JvmStatic
    val settings: AdsSettings = AdsSettingsImpl()

    /**
     * Get Targeting Options for modify it. This configuration will be applied for each request.
     */
    @JvmStatic
    val targetingOptions: TargetingOptions = TargetingOptions()

    /**
     * Creates a new builder for a mediation manager instance.
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder = ManagerBuilderImpl()

    /**
     * To Access Manager Instance you need to use [buildManager]
     */
    @JvmStatic
    var manager: MediationManager? = null

    /**
     * This check can be useful for debugging, to ensure that
     * the integration is correct and the SDK can be used.
     */
    @JvmStatic
    fun validateIntegration(activity: Activity) {
        // The validator is queued through CASHandler instead of running inside this call, so its
        // results can arrive after validateIntegration returns.
        CASHandler.post(IntegrationValidator(activity))
    }

    /**
     * Current version of SDK
     */
    @JvmStatic
    fun getSDKVersion(): String = "3.1.2"

    /**
     * Additional steps needed to create a manager instance
     */
    interface ManagerBuilder {

        /**
         * Sets the publisher Unique ID.
         */
        fun withCasId(casId: String): ManagerBuilder

        /**
         * The warning level keeps existing callers compiling. The suggested replacement always
         * lists banner, interstitial and rewarded, whatever value adTypes held, so check the
         * rewritten call keeps the intended types.
         */
        @Deprecated(
            message = "Use a new, more intuitive function to select Ad Types.",
            replaceWith = ReplaceWith("this.withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded)", "com.cleversolutions.ads.AdType"),
            level = DeprecationLevel.WARNING
        )
        /**
         * Types are passed here as a single Int, while withAdTypes takes AdType values.
         */
        fun withEnabledAdTypes(adTypes: Int): ManagerBuilder

        /**
         * Sets multimedia Ad Types that will be used.
         *
         * Example: `val manager = CAS.buildManager().withAdTypes(AdType.Banner).initialize(context)`
         */
        fun withAdTypes(vararg adTypes: AdType): ManagerBuilder

        /**
         * Sets a custom manager id.
         */
        fun withManagerId(managerId: String): ManagerBuilder

        /**
         * Provide a completion listener for receive initialization notification.
         */
        fun withCompletionListener(listener: InitializationListener): ManagerBuilder

        /**
         * Provide a user UID in application
         */
        fun withUserID(userID: String): ManagerBuilder

        /**
         * For cross-platform - Set Framework and Plugin version in use
         */
        fun withFramework(name: String, version: String): ManagerBuilder

        /**
         * Activate the test mode.
         * @param test true to activate test mode
         */
        fun withTestAdMode(test: Boolean): ManagerBuilder

        /**
         * Consent flow for showing user consent dialog.
         */
        fun withConsentFlow(flow: ConsentFlow): ManagerBuilder

        /**
         * Pass custom mediation extras in to the mediating SDKs
         *
         * @param key The key of the extra
         * @param value The value of the extra
         */
        fun withMediationExtras(key: String, value: String): ManagerBuilder

        /**
         * Initialize Manager with [settings] and with your [targetingOptions]
         */
        fun initialize(contextService: ContextService): MediationManager

        /**
         * Initialize Manager with [settings] and with your [targetingOptions]
         */
        fun initialize(activity: Activity): MediationManager

        /**
         * Initialize Manager with [settings] and with your [targetingOptions]
         */
        fun initialize(application: Application): MediationManager
    }
}
