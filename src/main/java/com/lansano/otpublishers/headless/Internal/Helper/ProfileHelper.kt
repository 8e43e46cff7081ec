package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads a flag from the SDK's preferences.
 */
object ProfileHelper {
    @JvmStatic
    fun readBoolean(defaultValue: Boolean, preferences: SharedPreferences, key: String): Boolean =
        preferences.getBoolean(key, defaultValue)
}

/**
 * Multi-profile mode: on when OT_ENABLE_MULTI_PROFILE is set in the default-user preferences.
 */
object ProfileUtils {
    @JvmStatic
    fun isEnabled(context: Context): Boolean = ProfileHelper.readBoolean(
        false,
        SecurePreferences.getPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE),
        "OT_ENABLE_MULTI_PROFILE"
    )
}

/**
 * The SDK's named preference files, all under one name prefix. They are plain SharedPreferences:
 * the same files the UI also opens by their full name.
 */
object SecurePreferences {
    const val PREFIX = "com.lansano.otpublishers.headless.preference"

    @JvmStatic
    fun getPreferences(context: Context, name: String, mode: Int): SharedPreferences =
        context.getSharedPreferences(PREFIX + name, mode)
}
