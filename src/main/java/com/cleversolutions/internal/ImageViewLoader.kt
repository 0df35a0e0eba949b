/*
 * Downloads an image on the IO pool with the registry's HTTP client, decodes it and sets it on the
 * view on the main thread. Any failure is only logged and the view keeps what it showed.
 */
package com.cleversolutions.internal

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.services.MediationRegistry
import okhttp3.Request

/**
 * Fetches an image through the SDK's HTTP client off the main thread and sets it on the main thread.
 */
internal object ImageViewLoader {
    fun load(imageView: ImageView, uri: Uri) {
        CASHandler.postIO {
            try {
                val request = Request.Builder().url(uri.toString()).build()
                val bytes = MediationRegistry.instance.httpClient.newCall(request).execute().use {
                    // use closes the response on both paths; a status outside the success range
                    // ends the load.
                    if (!it.isSuccessful) throw IllegalStateException("HTTP ${it.code}")
                    it.body!!.bytes()
                }
                // decodeByteArray gives null for bytes it cannot decode, which ends the load here.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw IllegalStateException("Not an image")
                CASHandler.main { imageView.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                Log.w("CAS", "Image $uri: $e")
            }
        }
    }
}
