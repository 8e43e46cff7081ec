package com.lansano.otpublishers.headless.Internal

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import java.text.SimpleDateFormat
import java.util.Locale

object StringUtils {
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()

    /** A date format with Latin digits, whatever the device's language. */
    @JvmStatic
    fun createDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.US)

    /** Opens the URL in a browser; an empty URL or no app to open it is logged. */
    @JvmStatic
    fun openUrl(context: Context, url: String?) {
        if (isNullOrEmpty(url)) {
            OTLogger.log("OTUtils", Log.ERROR, "No URL to open")
            return
        }
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            OTLogger.log("OTUtils", Log.ERROR, "No app opens $url")
        }
    }
}
