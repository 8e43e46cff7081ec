package logging

import android.util.Log

/**
 * The kit's log over android.util.Log. Lines marked visible go out at INFO level, the rest of
 * info at DEBUG.
 */
object Logger {
    private const val TAG = "Logger"

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun info(tag: String, message: String, isVisible: Boolean = false) {
        if (isVisible) Log.i(tag, message) else Log.d(tag, message)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    fun error(throwable: Throwable, message: String) {
        Log.e(TAG, message, throwable)
    }
}
