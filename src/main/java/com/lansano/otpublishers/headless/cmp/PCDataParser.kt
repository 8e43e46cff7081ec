package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseIconProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LinkProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import org.json.JSONObject

/**
 * Reads the styling entries of the PC data (pcUIData). A styled entry holds text, textColor and
 * textColorDark, fontSize, fontName, fontStyle and textAlign; a button also color, colorDark,
 * borderColor, borderColorDark, borderRadius and order; a link also url.
 */
class PCDataParser(val context: Context?, val uiMode: Int) {

    val colorParser = ColorParser()

    /** Picks a color by the ui mode's night bits: the dark one in night mode when given. */
    class ColorParser {
        fun resolveColor(color: String?, uiMode: Int, darkColor: String?): String? {
            val picked = if (uiMode == Configuration.UI_MODE_NIGHT_YES && !darkColor.isNullOrEmpty()) darkColor else color
            return if (picked.isNullOrEmpty()) null else picked
        }
    }

    fun parseBackButton(json: JSONObject): CloseIconProperty = CloseIconProperty().apply {
        color = colorParser.resolveColor(json.optString("color"), uiMode, json.optString("colorDark"))
        voiceOverText = json.optString("backBtnVoiceOverText")
    }

    /** Styles the property from the entry; its text is left to the caller. */
    fun applyTextStyle(property: TextProperty, json: JSONObject) {
        property.textColor = colorParser.resolveColor(json.optString("textColor"), uiMode, json.optString("textColorDark"))
        property.textAlignment = json.optString("textAlign")
        property.fontProperty.fontSize = json.optString("fontSize")
        property.fontProperty.fontName = json.optString("fontName")
        property.fontProperty.fontStyle = json.optString("fontStyle")
    }

    fun parseTextProperty(json: JSONObject): TextProperty = TextProperty().also {
        applyTextStyle(it, json)
        it.text = json.optString("text")
    }

    fun parseAlwaysActive(styling: JSONObject): TextProperty =
        parseTextProperty(styling.getJSONObject("alwaysActiveLabel"))

    /** The summary's title or description; hidden when the summary lacks it. */
    fun parseSummaryText(summary: JSONObject, key: String): TextProperty =
        summary.optJSONObject(key)?.let { parseTextProperty(it) } ?: TextProperty(View.GONE)

    /** A footer button; hidden when the data lacks it. */
    fun parseButton(buttons: JSONObject, key: String): ButtonProperty {
        val button = ButtonProperty()
        val json = buttons.optJSONObject(key)
        if (json == null) {
            button.updateVisibility(View.GONE)
            return button
        }
        button.text = json.optString("text")
        button.textColor = colorParser.resolveColor(json.optString("textColor"), uiMode, json.optString("textColorDark"))
        button.backgroundColor = colorParser.resolveColor(json.optString("color"), uiMode, json.optString("colorDark"))
        button.borderColor = colorParser.resolveColor(json.optString("borderColor"), uiMode, json.optString("borderColorDark"))
        button.borderRadius = json.optString("borderRadius")
        button.fontProperty.fontSize = json.optString("fontSize")
        button.fontProperty.fontName = json.optString("fontName")
        button.fontProperty.fontStyle = json.optString("fontStyle")
        button.order = json.optInt("order", 0)
        return button
    }

    /** The policy link (links.policyLink); hidden when the data lacks it. */
    fun parseLinks(links: JSONObject): LinkProperty {
        val link = LinkProperty()
        links.optJSONObject("policyLink")?.let {
            link.linkTextProperty = parseTextProperty(it)
            link.url = it.optString("url")
        }
        return link
    }
}
