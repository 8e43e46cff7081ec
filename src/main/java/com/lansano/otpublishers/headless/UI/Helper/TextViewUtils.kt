/*
 * Sets a TextView's colour from a colour string; Color.parseColor throws on unknown strings.
 */
package com.lansano.otpublishers.headless.UI.Helper

import android.graphics.Color
import android.widget.TextView

object TextViewUtils {
    @JvmStatic
    fun setTextColor(view: TextView, color: String) {
        view.setTextColor(Color.parseColor(color))
    }
}
