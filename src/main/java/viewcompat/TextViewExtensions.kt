package viewcompat

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.core.view.ViewCompat

object TextViewExtensions {
    /** Marks the view as a heading for accessibility services. */
    @JvmStatic
    fun setAccessibilityHeading(view: TextView, heading: Boolean) {
        ViewCompat.setAccessibilityHeading(view, heading)
    }

    /** Spans the view's whole text with the link span. */
    @JvmStatic
    fun setLinkSpan(view: TextView, span: ClickableSpan) {
        val text = SpannableString(view.text)
        text.setSpan(span, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = text
    }
}
