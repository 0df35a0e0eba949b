/*
 * Helpers shared by the AppLovin adapter: reading and writing internal AppLovin SDK settings by
 * reflection, naming the network behind a MaxAd, and passing load errors and revenue to a
 * MediationAgent. initFromProperties reads the SDK's static property map, keeps the "mra" property
 * for resetProperty, and sets the mediation debugger auto-init property to false. When the
 * internal classes or keys are missing, these steps are skipped and a warning is logged.
 */
package com.cleversolutions.adapters.applovin

import android.annotation.SuppressLint
import com.applovin.impl.sdk.c.b
import com.applovin.mediation.MaxAd
import com.cleversolutions.ads.mediation.MediationAgent

/**
 * getNetworkNames returns this same list, so callers share it and can change it.
 */
private val networkNames = mutableListOf<String>()
/**
 * Stays null unless initFromProperties finds the "mra" key; while it is null, resetProperty does
 * nothing.
 */
private var mraProperty: b<Int>? = null

private fun <T> AppLovinAdapter.getProperty(name: String, props: Map<String, Any>): b<T>? {
    @Suppress("UNCHECKED_CAST")
    val property = props[name] as? b<T>
    if (property == null)
        warning("Internal AppLovin property with key [$name] not found.")
    return property
}

@Suppress("UNCHECKED_CAST")
@SuppressLint("DiscouragedPrivateApi")
private fun AppLovinAdapter.readProperties(): MutableMap<String, Any>? {
    return try {
        // Touches the internal SDK settings class; fails inside the try if it is missing
        com.applovin.impl.sdk.c.a_2.V.a().lowercase()
        // The map is held in a static field named "b" on class b, so it is read with get(null),
        // and access is switched back off afterwards.
        val propsField = b::class.java.getDeclaredField("b")
        propsField.isAccessible = true
        val props = propsField.get(null) as? MutableMap<String, Any>
        propsField.isAccessible = false
        if (props == null)
            warning("Internal AppLovin properties field name mismatch")
        props
    } catch (e: Throwable) {
        warning("$e")
        null
    }
}

fun MaxAd.resolveNetworkName(): String? {
    // Network name of AppLovin bidding responses
    if (this is com.applovin.impl.mediation.a.a_2) {
        W()?.let {
            // Takes a fixed slice of the string, which throws if it is shorter than 48 characters,
            // then maps a few names to the ones used elsewhere in the adapter.
            val name = it.substring(32, it.length - 16)
            // Fix mismatch name
            return when (name) {
                "Google" -> "AdMob"
                "MyTarget" -> "myTarget"
                "ByteDance" -> "Pangle"
                else -> name
            }
        }
    }
    // Otherwise the first token before "_" or a space, lowercased, picks the name:
    // "Facebook_Bidding" gives "facebook", so "Facebook"; unknown names return null.
    return when (networkName.splitToSequence("_", " ").first().lowercase()) {
        "facebook", "meta" -> "Facebook"
        "adcolony" -> "AdColony"
        "pangle" -> "Pangle"
        "vungle", "liftoff" -> "Vungle"
        "tapjoy" -> "Tapjoy"
        "inmobi" -> "InMobi"
        "mintegral" -> "Mintegral"
        "applovin" -> "AppLovin"
        "mytarget" -> "myTarget"
        else -> null
    }
}

fun getNetworkNames() = networkNames

fun AppLovinAdapter.initFromProperties() {
    val props = readProperties() ?: return

    mraProperty = getProperty("mra", props)

    // Keep the mediation debugger from initializing automatically
    val property = getProperty<Boolean>("auto_init_mediation_debugger", props)
    if (property != null) setProperty(property, false)
}

private fun <T> AppLovinAdapter.setProperty(prop: b<T>, value: T) {
    sdk.coreSdk.N().a(prop, value)
}

fun MediationAgent.reportLoadError(errorCode: Int) {
    when {
        // Connection errors give failure code 2, configuration errors 6, and no fill 3; every
        // other code gives 0, and unlisted codes also put the raw number in the message.
        errorCode == -1009 || errorCode == -1001 ->
            onAdFailedToLoad("No connection", 2)
        errorCode == -900 ->
            onAdFailedToLoad("Invalid configuration", 6)
        errorCode == -800 ->
            onAdFailedToLoad(
                "Invalid response or wrong OS",
                0
            )
        errorCode == -22 ->
            onAdFailedToLoad("Not initialized", 0)
        errorCode == -7 ->
            onAdFailedToLoad("Invalid configuration", 6)
        errorCode == 204 -> // NO_FILL
            onAdFailedToLoad("No Fill", 3)
        errorCode == -202 || errorCode == -201 || errorCode == -200 ->
            onAdFailedToLoad(
                "Device memory may be out of space",
                0
            )
        else ->
            onAdFailedToLoad("UNSPECIFIED_ERROR $errorCode", 0)
    }
}

fun MediationAgent.reportRevenue(ad: MaxAd?) {
    ad ?: return
    onAdRevenuePaid(
        ad.revenue,
        if (ad.revenuePrecision == "exact") 1 else 0
    )
}

fun AppLovinAdapter.resetProperty() {
    // Writes -1 only when initFromProperties has found the property.
    mraProperty?.let { setProperty(it, -1) }
}
