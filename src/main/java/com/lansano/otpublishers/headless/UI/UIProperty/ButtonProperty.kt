package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/** A styled button; order places it among the footer buttons (10 and up: secondary layout). */
class ButtonProperty {
    var text: String? = null
    var textColor: String? = null
    var backgroundColor: String? = null
    var borderColor: String? = null
    var borderRadius: String? = null
    var fontProperty = FontProperty()
    var order = 0
    var visibility = View.VISIBLE

    fun buttonText(): String = text ?: ""
    fun buttonTextColor(): String? = textColor
    fun buttonVisibility(): Int = visibility
    fun updateVisibility(visibility: Int) {
        this.visibility = visibility
    }
}

/** The close control shown as an icon, tinted with color. */
class CloseIconProperty {
    var visibility = View.VISIBLE
    var color: String? = null
    var voiceOverText: String? = null

    fun contentDescription(): String = voiceOverText ?: ""
}

/** The close control: an icon by default, or a text button, or a link when showAsLink. */
class CloseButtonProperty {
    var visibility = View.VISIBLE
    var showAsLink = false
    var closeIconProperty = CloseIconProperty()
    var buttonProperty = ButtonProperty().apply { visibility = View.GONE }
}

/** The preference centre's logo, loaded from url; hidden unless the data has one. */
class LogoProperty {
    var enabled: String? = null
    var visibility = View.GONE
    var url: String? = null
    var voiceOverText: String? = null

    fun logoUrl(): String = url ?: ""
}
