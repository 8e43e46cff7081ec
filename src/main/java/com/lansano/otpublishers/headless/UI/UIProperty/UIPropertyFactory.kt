/*
 * Builds default styling for the preference centre and reads the banner's link underlining from
 * stored preferences. Both go through a DataProvider bound to the context given at construction.
 * pcThemeConfig sets only colors and texts, which UIPropertyBuilder then uses to fill gaps in the
 * parsed styling.
 */
package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import android.content.res.Configuration
import com.lansano.otpublishers.headless.Internal.Helper.SecurePreferences
import com.lansano.otpublishers.headless.R
import org.json.JSONObject

/**
 * Gives the consent UI its theme and banner state.
 */
class UIPropertyFactory(context: Context) {
    val dataProvider = DataProvider(context)

    class DataProvider(private val context: Context) {
        /**
         * The default styling of the preference centre, light or dark after the device's mode:
         * colors, button texts and the always-active label.
         */
        fun pcThemeConfig(): PCDataConfig {
            // The mask keeps only the night bits, so the mode type bits never affect the choice.
            // Night-no and undefined both give the light theme.
            val dark = context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            val text = if (dark) "#FFFFFF" else "#1F1F1F"
            val accent = if (dark) "#8AB4F8" else "#3860BE"
            // Fields not set here stay null, so for them the builder's fallback is null and the
            // parsed value stands.
            return PCDataConfig().apply {
                backgroundColor = if (dark) "#1F1F1F" else "#FFFFFF"
                toggleActiveColor = accent
                toggleInactiveColor = "#9E9E9E"
                itemTitleTextColor = text
                itemTitleTextProperty.textColor = text
                summaryTitleTextProperty.textColor = text
                policyLinkProperty.linkTextProperty.textColor = accent
                alwaysActiveLabelProperty.text = context.getString(R.string.ot_pc_always_active)
                alwaysActiveLabelProperty.textColor = accent
                closeButtonProperty.closeIconProperty.color = text
                closeButtonProperty.buttonProperty.textColor = accent
                // Every footer button gets white text on the accent background, with its label
                // taken from resources.
                for ((button, label) in listOf(
                    acceptAllButtonProperty to R.string.ot_pc_allow_all,
                    rejectAllButtonProperty to R.string.ot_pc_reject_all,
                    confirmMyChoiceProperty to R.string.ot_pc_confirm
                )) {
                    button.text = context.getString(label)
                    button.textColor = "#FFFFFF"
                    button.backgroundColor = accent
                }
            }
        }

        /** The banner's link style, from the stored banner data (OT_CMP_BANNER_DATA); underlined by default. */
        fun bannerState(): BannerState {
            // Underlining is on when nothing is stored, when the stored text is empty, or when the
            // stored JSON lacks underlineLinks. Only an explicit false turns it off.
            val stored = SecurePreferences.getPreferences(context, "CMP_Prefs", Context.MODE_PRIVATE)
                .getString("OT_CMP_BANNER_DATA", null)
            return BannerState(
                stored.isNullOrEmpty() || JSONObject(stored).optBoolean("underlineLinks", true)
            )
        }
    }
}
