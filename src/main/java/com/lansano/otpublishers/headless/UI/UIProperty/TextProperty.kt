package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** Font of a text or button: size in sp, family name and style ("bold", "italic", "bold_italic"). */
class FontProperty {
    var fontSize: String? = null
    var fontName: String? = null
    var fontStyle: String? = null
}

/** A styled text: its text, color, alignment ("left", "center", "right"), font and visibility. */
class TextProperty(var visibility: Int = View.VISIBLE) {
    var text: String? = null
    var textColor: String? = null
    var textAlignment: String? = null
    var enabled: String? = null
    var fontProperty = FontProperty()
}

/** A link: its styled text and the URL it opens. Hidden until parsed from the data. */
class LinkProperty {
    var linkTextProperty = TextProperty(View.GONE)
    var url: String? = null

    fun linkText(): String = linkTextProperty.text ?: ""
}

/** The button that copies the DS id. */
class CopyButtonProperty {
    var voiceOverLabel: String? = null
    var visibility = View.VISIBLE

    fun contentDescription(): String = voiceOverLabel ?: ""
}

/** Whether links are underlined. */
class BannerState(val underlineLinks: Boolean = true)
