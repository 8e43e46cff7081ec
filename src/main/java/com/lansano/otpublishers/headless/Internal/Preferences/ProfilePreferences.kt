package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.Helper.SecurePreferences

/**
 * SharedPreferences scoped to a profile: with a profile id, reads and writes go to that profile's
 * own file; with a null or empty id, to the preferences given.
 */
class ProfilePreferences(context: Context, preferences: SharedPreferences, profileId: String?) :
    SharedPreferences by (
        if (profileId.isNullOrEmpty()) preferences
        else SecurePreferences.getPreferences(context, "OT_PROFILE_$profileId", Context.MODE_PRIVATE)
    )
