package com.cleversolutions.ads

import android.location.Location

class TargetingOptions {
    /** 0 unknown, 1 male, 2 female. */
    var gender = 0

    /** Age in years, 0 when unknown. */
    var age = 0

    var location: Location? = null
}
