// Stand-in for the Yandex Mobile Ads SDK (not the real SDK).
package com.yandex.mobile.ads.common

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper

object MobileAds {
	@JvmField var testRevenue = 0.001
	private var consent = false
	private var ageRestricted = false
	private var logging = false
	@JvmStatic fun getLibraryVersion() = "5.10.0"
	/**
	 * Unlike the real SDK, this does no setup and only posts the completion callback.
	 */
	@JvmStatic fun initialize(context: Context?, listener: InitializationListener?) = later({ listener?.onInitializationCompleted() })
	/**
	 * Consent, age and logging flags are stored but never read here, whereas the real SDK acts on
	 * them.
	 */
	@JvmStatic fun setUserConsent(consent: Boolean) { this.consent = consent }
	@JvmStatic fun setAgeRestrictedUser(ageRestricted: Boolean) { this.ageRestricted = ageRestricted }
	@JvmStatic fun enableLogging(enabled: Boolean) { logging = enabled }
}

fun interface InitializationListener {
	fun onInitializationCompleted()
}

class AdRequest private constructor(val age: String?, val gender: String?, val location: Location?) {
	class Builder {
		private var age: String? = null
		private var gender: String? = null
		private var location: Location? = null
		fun setAge(age: String?) = apply { this.age = age }
		fun setGender(gender: String?) = apply { this.gender = gender }
		fun setLocation(location: Location?) = apply { this.location = location }
		fun build() = AdRequest(age, gender, location)
	}
}

class AdRequestError(val code: Int, val description: String)

class ImpressionData(val rawData: String)

internal fun later(vararg actions: () -> Unit) = actions.forEach { Handler(Looper.getMainLooper()).post(it) }

internal fun impression() = MobileAds.testRevenue.let { ImpressionData(if (it.isNaN()) "{}" else "{\"revenueUSD\": $it}") }

internal fun load(id: String?, loaded: () -> Unit, failed: (AdRequestError) -> Unit) =
	later({ if (id.isNullOrEmpty()) failed(AdRequestError(4, "No fill")) else loaded() })
