/*
 * Holds one auction's inputs and writes them key by key into a JSONStringer the caller owns. Each
 * append method writes only keys into an object the caller has already opened, and the caller must
 * close it. The exceptions are the nested ext and geo objects, which open and close inside.
 * Privacy and targeting values are read from the global CAS settings and targeting options at the
 * moment of writing, not when the request is built.
 */
package com.cleversolutions.ads.bidding

import android.content.Context
import android.os.Build
import com.cleversolutions.ads.android.CAS
import org.json.JSONStringer
import java.util.Calendar
import java.util.Locale

/**
 * What an auction knows of the app, the device and the user, written into OpenRTB 2.5 requests.
 */
class BidRequest internal constructor(
    val type: Int,
    val context: Context,
    private val userIP: String?,
    private val testMode: Boolean,
    private val appExt: Map<String, String>
) {
    /** No advertising id is read: the zero id of a user who limits ad tracking. */
    val advertId = "00000000-0000-0000-0000-000000000000"

    fun isValidUserIP() = !userIP.isNullOrEmpty()

    fun appendImpInfo(body: JSONStringer) {
        body.key("secure").value(1L)
        body.key("bidfloorcur").value("USD")
    }

    fun appendScreenSizeDP(body: JSONStringer) {
        val metrics = context.resources.displayMetrics
        // The size is converted to dp and truncated; for example, 1080 px at density 2.625 gives
        // 411.
        body.key("w").value((metrics.widthPixels / metrics.density).toLong())
        body.key("h").value((metrics.heightPixels / metrics.density).toLong())
    }

    fun appendAppInfo(body: JSONStringer) {
        body.key("bundle").value(context.packageName)
        body.key("ext").`object`()
        // Every entry of appExt goes into app.ext as a string value.
        appExt.forEach { (key, value) -> body.key(key).value(value) }
        body.endObject()
    }

    fun appendDeviceInfo(body: JSONStringer) {
        body.key("ua").value(System.getProperty("http.agent") ?: "")
        // userIP may be null and is then written as null; isValidUserIP lets callers check it
        // first.
        body.key("ip").value(userIP)
        body.key("os").value("android")
        body.key("osv").value(Build.VERSION.RELEASE)
        body.key("make").value(Build.MANUFACTURER)
        body.key("model").value(Build.MODEL)
        body.key("language").value(Locale.getDefault().language)
        body.key("ifa").value(advertId)
        // Limit ad tracking is always 1, matching the zero ifa written above.
        body.key("lmt").value(1L)
    }

    fun appendRegsInfo(body: JSONStringer) {
        val settings = CAS.settings
        // Only taggedAudience 2 sets coppa to 1; both 0 and 1 give 0.
        body.key("coppa").value(if (settings.taggedAudience == 2) 1L else 0L)
        body.key("ext").`object`()
        // gdpr is written as 1 whenever consent is known; consent status 1 writes consent 1 and
        // status 2 writes 0.
        if (settings.userConsent != 0) {
            body.key("gdpr").value(1L)
            body.key("consent").value(if (settings.userConsent == 1) 1L else 0L)
        }
        if (settings.ccpaStatus != 0)
            // Status 1 writes "1YY-" and status 2 writes "1YN-"; status 0 omits the key.
            body.key("us_privacy").value(if (settings.ccpaStatus == 1) "1YY-" else "1YN-")
        body.endObject()
    }

    fun appendUserInfo(body: JSONStringer) {
        val options = CAS.targetingOptions
        when (options.gender) {
            1 -> body.key("gender").value("M")
            2 -> body.key("gender").value("F")
        }
        if (options.age > 0)
            // The birth year is the current calendar year minus the age; an age of 30 gives the
            // current year minus 30, and an age of 0 writes no yob.
            body.key("yob").value((Calendar.getInstance()[Calendar.YEAR] - options.age).toLong())
        options.location?.let {
            body.key("geo").`object`().key("lat").value(it.latitude).key("lon").value(it.longitude).endObject()
        }
    }

    fun appendBodyInfo(body: JSONStringer) {
        body.key("at").value(1L)
        // at 1 asks for a first-price auction, and tmax allows 5000 ms for bids.
        body.key("tmax").value(5000L)
        body.key("cur").array().value("USD").endArray()
        // The test flag is written only in test mode; otherwise the key is absent.
        if (testMode) body.key("test").value(1L)
    }
}
