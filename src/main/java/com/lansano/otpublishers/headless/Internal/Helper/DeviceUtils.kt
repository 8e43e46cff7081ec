package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context

object DeviceUtils {
    /** A tablet is a device whose smallest screen width is 600dp or more. */
    @JvmStatic
    fun isTabletDevice(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600
}
