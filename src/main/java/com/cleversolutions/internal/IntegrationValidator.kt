/*
 * Runs once per registry network that has an adapter and gathers that adapter's problems into one
 * log line, at info level when none were found and error level otherwise. It checks that an SDK
 * activity class is declared in the manifest, then asks the adapter for the SDK version and
 * compares it with the required one part by part.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.content.ComponentName
import android.util.Log
import com.cleversolutions.internal.services.MediationRegistry

/**
 * Checks each network's adapter: its SDK is present, an SDK activity is declared in the manifest,
 * and the SDK version is not below the one the adapter requires. Logs one line per network.
 */
internal class IntegrationValidator(private val activity: Activity) : Runnable {
    override fun run() {
        for (net in MediationRegistry.networks) {
            val adapter = MediationRegistry.instance.getAdapter(net) ?: continue
            val problems = ArrayList<String>()
            var sdkVersion = "not found"
            try {
                val networkClass = adapter.networkClass?.java
                // Only activity classes are looked up; getActivityInfo throws when the component
                // is not in the manifest.
                if (networkClass != null && Activity::class.java.isAssignableFrom(networkClass)) {
                    try {
                        activity.packageManager.getActivityInfo(ComponentName(activity, networkClass), 0)
                    } catch (e: Exception) {
                        problems.add("${networkClass.name} is not declared in the manifest")
                    }
                }
                // A throw here, such as a missing SDK class, is caught below as "SDK not found",
                // and the version stays "not found".
                sdkVersion = adapter.getVersionAndVerify()
                if (compareVersions(sdkVersion, adapter.requiredVersion) < 0)
                    problems.add("SDK $sdkVersion is below the required ${adapter.requiredVersion}")
            } catch (e: Throwable) {
                problems.add("SDK not found: $e")
            }
            val line = "$net adapter ${adapter.adapterVersion}, SDK $sdkVersion: " +
                    if (problems.isEmpty()) "OK" else problems.joinToString("; ")
            if (problems.isEmpty()) Log.i("CAS", line) else Log.e("CAS", line)
        }
    }

    /**
     * Compares dot-separated numbers, with non-numeric and missing parts counting as 0: "21.3"
     * against "21.2.1" gives 1 at the second part, and "1.0" equals "1".
     */
    private fun compareVersions(version: String, required: String): Int {
        val parts = version.split('.').map { it.toIntOrNull() ?: 0 }
        val requiredParts = required.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(parts.size, requiredParts.size)) {
            val diff = parts.getOrElse(i) { 0 } - requiredParts.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }
}
