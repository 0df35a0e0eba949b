/*
 * Loading is done on the main thread through requestMainThread. There a new MyTargetView is built
 * for the slot, sized from sizeId, given this agent as its listener and the layout params, and
 * loaded from the unit's ad markup. A missing ad is always reported with code 3 and the SDK's
 * reason text. Disposal hands the view to destroyMainThread and clears the field.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.my.target.ads.MyTargetView

/**
 * Loads the won bid's banner by its markup; the pending billing notice goes out when it is shown.
 */
internal class BannerAgent(private val slotId: Int, private val unit: MyTargetBiddingUnit) :
    MediationBannerAgent(), MyTargetView.MyTargetViewListener {

    private var view: MyTargetView? = null

    override fun getView() = view

    override fun getVersionInfo() = "5.16.4"

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val view = MyTargetView(context)
        view.setSlotId(slotId)
        // Maps sizeId to a fixed size: AdSize(300, 250) has sizeId 2 and gets 300x250, 1 gets
        // 728x90, and 0 or any other value gets 320x50.
        view.setAdSize(
            when (sizeId) {
                1 -> MyTargetView.AdSize.ADSIZE_728x90
                2 -> MyTargetView.AdSize.ADSIZE_300x250
                else -> MyTargetView.AdSize.ADSIZE_320x50
            }
        )
        view.setListener(this)
        view.layoutParams = createLayoutParams()
        // The view is stored before loading starts, so getView returns it by the time onLoad
        // arrives.
        this.view = view
        view.loadFromBid(unit.getAdMarkup())
    }

    override fun showAd() {
        // The pending notice goes out before the base class shows the banner, once for every
        // showAd call; onShow does nothing.
        unit.sendPendingWinNotice()
        super.showAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(view)
        view = null
    }

    override fun onDestroyMainThread(target: Any) {
        if (target is MyTargetView) target.destroy()
    }

    override fun onLoad(view: MyTargetView) = onAdLoaded()

    /**
     * Code 3 is the same code the AdMob reporter uses for no fill.
     */
    override fun onNoAd(reason: String, view: MyTargetView) = onAdFailedToLoad(reason, 3)

    override fun onShow(view: MyTargetView) {}

    override fun onClick(view: MyTargetView) = onAdClicked()
}
