package com.cleversolutions.ads

/**
 * Ad formats; [mask] is the bit a format has in an Int set of types.
 */
enum class AdType(val mask: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4)
}
