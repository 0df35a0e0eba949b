package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * A MAX agent's loaded ad and the settings entry of the network that served it.
 */
internal interface AdStateHolder {
    var maxAd: MaxAd?
    var mediationInfo: MediationInfo?
}
