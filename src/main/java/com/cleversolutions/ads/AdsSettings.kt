package com.cleversolutions.ads

/**
 * Settings that apply to every network. Status values: 0 is not known yet.
 */
interface AdsSettings {
    /** Verbose logging of the SDK and the networks. */
    var debugMode: Boolean

    var mutedAdSounds: Boolean

    /** 0 undefined, 1 not children, 2 children (COPPA applies). */
    var taggedAudience: Int

    /** GDPR consent: 0 undefined, 1 accepted, 2 denied. */
    var userConsent: Int

    /** CCPA: 0 undefined, 1 opted out of sale, 2 opted in to sale. */
    var ccpaStatus: Int
}
