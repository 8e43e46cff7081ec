package com.lansano.otpublishers.headless.Public

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.Internal.Helper.ProfileUtils
import com.lansano.otpublishers.headless.Internal.Helper.SecurePreferences
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The consent store behind the preference centre. The purpose groups (OT_CMP_PC_GROUPS, a JSON
 * array of {id, name, alwaysActive}) and the saved consent (OT_CMP_CONSENT_STATUS_MAP, group id to
 * 1 or 0) live in the CMP preferences; the time of the last consent (OTT_LAST_GIVEN_CONSENT, epoch
 * milliseconds as a string) and the data subject id in the default-user preferences. Toggle changes
 * are held here until saveConsent or resetUpdatedConsent.
 */
class OTPublishersHeadlessSDK(private val context: Context) {

    private val updatedConsent = HashMap<String, Int>()

    /** The data subject id of the active profile; one is created on first use. */
    val currentActiveProfile: String
        get() {
            val preferences = SecurePreferences.getPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
            return preferences.getString("OT_ACTIVE_PROFILE_ID", null).takeUnless { it.isNullOrEmpty() }
                ?: UUID.randomUUID().toString().also {
                    preferences.edit().putString("OT_ACTIVE_PROFILE_ID", it).apply()
                }
        }

    /** The consent of a group as shown: a pending change, else the saved state, else its default. */
    fun getPurposeConsentLocal(groupId: String): Int {
        updatedConsent[groupId]?.let { return it }
        val saved = savedConsent()
        if (saved.has(groupId)) return saved.optInt(groupId)
        return if (groups().firstOrNull { it.optString("id") == groupId }?.optBoolean("alwaysActive") == true) 1 else 0
    }

    /** Holds a toggle change until saveConsent, which keeps always-active groups consented. */
    fun updatePurposeConsent(groupId: String, consented: Boolean) {
        updatedConsent[groupId] = if (consented) 1 else 0
    }

    /** Drops the toggle changes not saved yet. */
    fun resetUpdatedConsent() {
        updatedConsent.clear()
    }

    /**
     * Saves the consent of every stored group as the interaction says: "... - Allow All" consents
     * to all, "... - Reject All" keeps only the always-active groups, any other interaction saves
     * the shown state with its pending changes. Records the time of consent.
     */
    fun saveConsent(interaction: String) {
        val status = JSONObject()
        for (group in groups()) {
            val id = group.optString("id")
            val alwaysActive = group.optBoolean("alwaysActive")
            status.put(id, when {
                alwaysActive || interaction.endsWith("Allow All") -> 1
                interaction.endsWith("Reject All") -> 0
                else -> getPurposeConsentLocal(id)
            })
        }
        updatedConsent.clear()
        cmpPreferences().edit().putString("OT_CMP_CONSENT_STATUS_MAP", status.toString()).apply()
        defaultUserPreferences().edit()
            .putString("OTT_LAST_GIVEN_CONSENT", System.currentTimeMillis().toString()).apply()
    }

    private fun groups(): List<JSONObject> {
        val stored = cmpPreferences().getString("OT_CMP_PC_GROUPS", "")
        if (stored.isNullOrEmpty()) return emptyList()
        val array = JSONArray(stored)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun savedConsent(): JSONObject {
        val stored = cmpPreferences().getString("OT_CMP_CONSENT_STATUS_MAP", null)
        return if (stored.isNullOrEmpty()) JSONObject() else JSONObject(stored)
    }

    private fun cmpPreferences(): SharedPreferences = scoped(
        SecurePreferences.getPreferences(context, "CMP_Prefs", Context.MODE_PRIVATE)
    )

    private fun defaultUserPreferences(): SharedPreferences = scoped(
        SecurePreferences.getPreferences(context, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
    )

    private fun scoped(preferences: SharedPreferences): SharedPreferences =
        if (ProfileUtils.isEnabled(context))
            ProfilePreferences(context, preferences, preferences.getString("OT_ACTIVE_PROFILE_ID", ""))
        else preferences
}
