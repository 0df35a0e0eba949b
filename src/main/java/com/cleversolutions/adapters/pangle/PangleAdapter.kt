/*
 * Starts Pangle with the app id and the debug flag. GDPR consent is set only when the privacy
 * settings know it. The SDK's success or failure callback decides the initialization result; a
 * failure carries the message with its code appended. Bidding placements get a PangleBiddingUnit
 * keyed by the identifier string. The SDK version is read at runtime, while the adapter and
 * required versions are fixed.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import kotlin.reflect.KClass

class PangleAdapter : MediationAdapter("Pangle"), PAGSdk.PAGInitCallback {
    override val networkClass: KClass<out Any>
        get() = PAGSdk::class

    override fun getVersionAndVerify(): String = PAGSdk.getSDKVersion()

    override val adapterVersion: String
        get() = "5.1.0.6.0"

    override val requiredVersion: String
        get() = "5.1.0.6"

    override fun initMain() {
        val config = PAGConfig.Builder().appId(appID).debugLog(settings.debugMode)
        // True maps to 1 and false to 0; null leaves consent unset in the config.
        privacySettings.hasConsentGDPR(net)?.let { config.setGDPRConsent(if (it) 1 else 0) }
        PAGSdk.init(contextService.context, config.build(), this)
    }

    override fun success() {
        onInitialized(true, "")
    }

    override fun fail(code: Int, message: String) {
        // For example, the message "timeout" with code 4000 becomes "timeout Code: 4000".
        onInitialized(false, "$message Code: $code")
    }

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        return PangleBiddingUnit(type, info, info.identifier)
    }
}
