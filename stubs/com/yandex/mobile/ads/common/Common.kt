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
	@JvmStatic fun initialize(c: Context?, l: InitializationListener?) = later({ l?.onInitializationCompleted() })
	@JvmStatic fun setUserConsent(v: Boolean) { consent = v }
	@JvmStatic fun setAgeRestrictedUser(v: Boolean) { ageRestricted = v }
	@JvmStatic fun enableLogging(v: Boolean) { logging = v }
}

fun interface InitializationListener {
	fun onInitializationCompleted()
}

class AdRequest private constructor(val age: String?, val gender: String?, val location: Location?) {
	class Builder {
		private var a: String? = null
		private var g: String? = null
		private var l: Location? = null
		fun setAge(v: String?) = apply { a = v }
		fun setGender(v: String?) = apply { g = v }
		fun setLocation(v: Location?) = apply { l = v }
		fun build() = AdRequest(a, g, l)
	}
}

class AdRequestError(val code: Int, val description: String)

class ImpressionData(val rawData: String)

internal fun later(vararg r: () -> Unit) = r.forEach { Handler(Looper.getMainLooper()).post(it) }

internal fun impression() = MobileAds.testRevenue.let { ImpressionData(if (it.isNaN()) "{}" else "{\"revenueUSD\": $it}") }

internal fun load(id: String?, ok: () -> Unit, err: (AdRequestError) -> Unit) =
	later({ if (id.isNullOrEmpty()) err(AdRequestError(4, "No fill")) else ok() })
