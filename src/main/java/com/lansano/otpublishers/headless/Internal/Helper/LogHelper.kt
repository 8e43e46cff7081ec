package com.lansano.otpublishers.headless.Internal.Helper

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * Logs a label followed by a value.
 */
object LogHelper {
    @JvmStatic
    fun log(label: String, value: Any?, tag: String, level: Int) {
        OTLogger.log(tag, level, label + value)
    }
}

/**
 * Debug logging of a label and a value, as LogHelper does.
 */
object DebugUtils {
    @JvmStatic
    fun log(label: String, value: Any?, tag: String, level: Int) {
        LogHelper.log(label, value, tag, level)
    }
}
