package com.cleversolutions.basement

import android.os.Handler

/**
 * A delayed action that can be cancelled before it runs.
 */
class CASJob internal constructor(private val handler: Handler, private val action: Runnable) : Runnable {
    override fun run() = action.run()

    fun cancel() {
        handler.removeCallbacks(this)
    }
}
