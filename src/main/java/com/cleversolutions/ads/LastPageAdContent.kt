package com.cleversolutions.ads

/**
 * The app's own ad, shown in a banner when no network fills.
 */
class LastPageAdContent(
    val headline: String,
    val adText: String,
    val iconURL: String = "",
    val imageURL: String = ""
)
