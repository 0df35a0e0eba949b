/*
 * Routes work to three places: main posts to the main looper, post to a background HandlerThread
 * created on demand, and postIO to a cached thread pool for blocking calls. The delayed variants
 * wrap the action in a CASJob bound to the handler it was posted on, so cancel removes it from
 * that handler.
 */
package com.cleversolutions.basement

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Executors

/**
 * The SDK's threads: the main looper, one background handler thread and an executor for HTTP.
 */
object CASHandler {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var worker: Handler? = null
    private val io = Executors.newCachedThreadPool()

    /**
     * The background handler, started again if its thread has ended.
     */
    @JvmStatic
    val handler: Handler
        /**
         * Synchronized so callers share one thread; a new thread starts when the previous looper's
         * thread is no longer alive.
         */
        @Synchronized get() {
            val current = worker
            if (current != null && current.looper.thread.isAlive) return current
            val thread = HandlerThread("CASHandler")
            thread.start()
            return Handler(thread.looper).also { worker = it }
        }

    @JvmStatic
    fun main(action: Runnable) {
        mainHandler.post(action)
    }

    @JvmStatic
    fun main(delay: Long, action: Runnable): CASJob {
        return CASJob(mainHandler, action).also { mainHandler.postDelayed(it, delay) }
    }

    @JvmStatic
    fun post(action: Runnable) {
        handler.post(action)
    }

    @JvmStatic
    fun post(delay: Long, action: Runnable): CASJob {
        // Reads the handler once, so the job and its cancel use the same handler even if the
        // worker is replaced later.
        val target = handler
        return CASJob(target, action).also { target.postDelayed(it, delay) }
    }

    @JvmStatic
    fun postIO(action: Runnable) {
        io.execute(action)
    }
}
