/*
 * Registers myTarget as a network that serves ads only through bidding. Initialization sets the
 * SDK's debug mode from the settings, starts the SDK and reports success at once, without waiting
 * for any SDK callback. Each bidding placement gets a MyTargetBiddingUnit whose slot id is the
 * placement identifier parsed as an Int.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.mytarget.MyTargetBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.my.target.common.MyTargetManager
import kotlin.reflect.KClass

/**
 * myTarget bids through its bid server; [sspId] is the publisher id the bid requests carry.
 */
class MyTargetAdapter : MediationAdapter("myTarget") {
    var sspId = ""

    override val networkClass: KClass<out Any>
        get() = MyTargetManager::class

    override fun getVersionAndVerify(): String = "5.16.4"

    override val adapterVersion: String
        get() = "5.16.4.0"

    override val requiredVersion: String
        get() = "5.16.4"

    override fun initMain() {
        MyTargetManager.setDebugMode(settings.debugMode)
        MyTargetManager.initSdk(contextService.context)
        onInitialized(true, "")
    }

    override fun onDebugModeChanged(debugEnabled: Boolean) {
        MyTargetManager.setDebugMode(debugEnabled)
    }

    override fun initBidding(type: Int, info: MediationInfo, size: AdSize?): BiddingUnit {
        // Takes the placement's "sspId" setting when it has one and otherwise keeps the previous
        // value, so one value is shared by every unit and the last placement that sets it wins.
        sspId = info.settings.optString("sspId", sspId)
        // The identifier must be a decimal integer; otherwise toInt throws NumberFormatException.
        return MyTargetBiddingUnit(type, info, info.identifier.toInt(), size, this)
    }
}
