package com.cleversolutions.ads

import android.view.View

/**
 * What a shown ad tells the app.
 */
interface AdCallback {
    /** The impression, with its revenue once known. */
    fun onShown(ad: AdImpression) {}
    fun onShowFailed(message: String) {}
    fun onClicked() {}
    /** The user earned the reward. */
    fun onComplete() {}
    fun onClosed() {}
}

/**
 * A banner's view reaches the app here, again at each refresh.
 */
interface AdViewListener : AdCallback {
    fun onAdViewLoaded(view: View)
    fun onAdViewFailed(error: String) {}
}

interface AdLoadCallback {
    fun onAdLoaded(type: AdType)
    fun onAdFailedToLoad(type: AdType, error: String)
}

fun interface InitializationListener {
    fun onCASInitialized(config: InitialConfiguration)
}

/**
 * [error] is null when every network initialized.
 */
class InitialConfiguration(val error: String?, val manager: MediationManager)

/**
 * [revenue] in USD for this impression; [priceAccuracy] 0 estimated by the network, 1 exact, 2 from
 * the eCPM or the bid price.
 */
class AdImpression(
    val adType: AdType,
    val network: String,
    val revenue: Double,
    val priceAccuracy: Int,
    val identifier: String?,
    val creativeIdentifier: String?
)
