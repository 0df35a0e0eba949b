package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd

/**
 * A Pangle agent's loaded ad, for its price and its win and loss notices.
 */
interface PangleAdProvider {
    val ad: PangleAd?
    val bidding: PAGClientBidding?
}
