package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Marks a text as a link for accessibility services. The click is handled by the view's own click
 * listener, and color and underline stay as the view's styling sets them.
 */
class LinkClickSpan(val linkText: String?) : ClickableSpan() {
    override fun onClick(widget: View) {}

    override fun updateDrawState(ds: TextPaint) {}
}
