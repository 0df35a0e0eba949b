package com.cleversolutions.internal.services

import okhttp3.Headers
import org.json.JSONObject

internal class HttpResponse(
    val code: Int,
    val headers: Headers? = null,
    val body: ByteArray? = null,
    var error: Throwable? = null
) {
    /**
     * The body as a JSON object, or null when it is empty or not JSON; a parse failure is kept as
     * the error.
     */
    fun toJson(): JSONObject? {
        if (body == null || body.isEmpty()) return null
        return try {
            JSONObject(String(body, Charsets.UTF_8))
        } catch (e: Exception) {
            if (error == null) error = e
            null
        }
    }
}
