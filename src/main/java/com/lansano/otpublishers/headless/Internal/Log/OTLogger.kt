package com.lansano.otpublishers.headless.Internal.Log

import android.util.Log

/**
 * The SDK's logger: writes a message at the given android.util.Log level.
 */
object OTLogger {
    @JvmStatic
    fun log(tag: String, level: Int, message: String?) {
        Log.println(level, tag, message ?: "")
    }
}
