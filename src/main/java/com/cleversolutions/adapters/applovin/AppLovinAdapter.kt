/*
 * Sets up the AppLovin SDK for the mediation framework and hands out the agents that load its ads.
 * initMain picks a context and applies privacy flags, settings, the user id and targeting. It then
 * starts the SDK with this object as listener, and onSdkInitialized reports success back. Whether
 * the SDK runs as a MAX mediation provider depends on the network names list, which initBidding
 * fills with MAX unit ids, so units registered before initMain change how it starts. The shared
 * sdk field is set in initMain and read by the setting callbacks and initBanner, so those must run
 * after it.
 */
package com.cleversolutions.adapters.applovin

import android.content.Context
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinGender
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinTargetingData
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import java.util.Calendar
import kotlin.reflect.KClass

/**
 * Base AppLovin SDK adapter.
 */
open class AppLovinAdapter(net: String) : MediationAdapter(net), AppLovinSdk.SdkInitializationListener {
    /**
     * Assigned only in initMain; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdk: AppLovinSdk

    override val networkClass: KClass<out Any>
        get() = AppLovinFullscreenActivity::class

    override fun getVersionAndVerify(): String {
        return AppLovinSdk.VERSION
    }

    override val adapterVersion: String
        get() = "11.8.2.1"

    override val requiredVersion: String
        get() = "11.8.2"

    /**
     * Any app id whose length is not 86 is replaced by one of two fixed keys, chosen by whether
     * taggedAudience equals 2.
     */
    override fun initMain() {
        // check if appId is valid
        if (appID.length != 86) {
            // Fall back to a default app key when the configured one is not valid
            appID = if (settings.taggedAudience == 2) "YOUR_APPLOVIN_SDK_KEY_TAGGED_AUDIENCE"
            else "YOUR_APPLOVIN_SDK_KEY"
        }

        // A non-empty list means MAX units were registered through initBidding, so the SDK starts
        // as a MAX provider with an activity context; otherwise the plain context is used.
        val isMediationProvider = getNetworkNames().isNotEmpty()
        val context: Context =
            if (isMediationProvider) contextService.activity else contextService.context

        // Each privacy flag is passed on only when the framework returns a value; a null result
        // skips the call.
        privacySettings.hasConsentGDPR("AppLovin")?.let {
            AppLovinPrivacySettings.setHasUserConsent(it, context)
        }
        privacySettings.isOutSaleCCPA("AppLovin")?.let {
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
        privacySettings.isAppliesCOPPA("AppLovin")?.let {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(it, context)
        }

        val appLovinSettings = AppLovinSdkSettings(context)
        appLovinSettings.isMuted = settings.mutedAdSounds
        // Verbose logging is only switched on here, never off; later changes go through
        // onDebugModeChanged.
        if (settings.debugMode) {
            appLovinSettings.isVerboseLogging = true
        }
        if (isMediationProvider) {
            // Hands the registered MAX unit ids to the SDK so they are known at initialization.
            appLovinSettings.initializationAdUnitIds = getNetworkNames()
        }
        sdk = AppLovinSdk.getInstance(appID, appLovinSettings, context)
        // The provider name follows the same flag that chose the context, so "max" always pairs
        // with the activity context.
        sdk.setMediationProvider(if (isMediationProvider) "max" else "cas")
        if (userID.isNotEmpty()) {
            sdk.userIdentifier = userID
        }
        initFromProperties()
        // Targeting
        val targeting: AppLovinTargetingData = sdk.targetingData
        val options: TargetingOptions = CAS.targetingOptions
        // Gender codes: 1 = male, 2 = female
        if (options.gender == 1) {
            targeting.gender = AppLovinGender.MALE
        } else if (options.gender == 2) {
            targeting.gender = AppLovinGender.FEMALE
        }

        try {
            val age = options.age
            if (age > 0) {
                // Birth year is the current year minus the age, so an age of 30 gives the current
                // year minus 30. An age of 0 or less is skipped, and a thrown error is only logged
                // so initialization continues.
                targeting.yearOfBirth = Calendar.getInstance()[Calendar.YEAR] - age
            }
        } catch (t: Throwable) {
            warning(t.toString())
        }
        // Completion arrives in onSdkInitialized, which reports success with an empty message
        // whatever the configuration holds.
        sdk.initializeSdk(this)
    }

    override fun onDebugModeChanged(debugEnabled: Boolean) {
        sdk.settings.isVerboseLogging = debugEnabled
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        sdk.settings.isMuted = muted
    }

    override fun onSdkInitialized(config: AppLovinSdkConfiguration) {
        onInitialized(true, "")
    }

    /**
     * A MAX unit id joins the network names, so the SDK starts as a MAX mediation provider.
     */
    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        // The contains check keeps each unit id in the list once, even when several bids share the
        // same identifier.
        if (!getNetworkNames().contains(info.identifier)) getNetworkNames().add(info.identifier)
        return AppLovinBiddingUnit(type, info, info.identifier, this)
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Uses the shared sdk, so initMain must have run first; the unit identifier becomes the
        // banner's zone.
        return AppLovinBannerAgent(info.identifier, sdk)
    }
}
