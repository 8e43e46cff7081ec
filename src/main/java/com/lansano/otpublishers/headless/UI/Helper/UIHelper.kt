/*
 * Static helpers that the consent UI calls to style and size its views. Events go to a tracker or
 * are logged at debug level. The bottom-sheet helper expands the sheet to the screen height. The
 * text helpers map alignment and font-style strings onto gravity and typeface. Buttons get a
 * GradientDrawable built from colour strings and dp sizes scaled by display density. Every colour
 * string goes through Color.parseColor, which throws on a value it cannot parse.
 */
package com.lansano.otpublishers.headless.UI.Helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansano.otpublishers.headless.Internal.Event.EventTracker
import com.lansano.otpublishers.headless.Internal.Event.TrackingEvent
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty

/**
 * View helpers of the consent UI.
 */
class UIHelper {
    companion object {
        @JvmStatic
        fun fireEvent(event: TrackingEvent, eventTracker: EventTracker?) {
            // With no tracker, the event is logged at debug level and dropped.
            if (eventTracker == null) {
                OTLogger.log("OTUIHelper", Log.DEBUG, "No tracker for event ${event.type}")
                return
            }
            eventTracker.track(event)
        }

        /** Opens the sheet fully, as tall as the screen allows. */
        @JvmStatic
        fun setBottomSheetLayout(activity: Activity?, dialog: BottomSheetDialog?) {
            // Returns without change when the dialog is null or has no design_bottom_sheet view.
            val sheet = dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return
            val behavior = BottomSheetBehavior.from(sheet)
            // Setting the peek height to the full screen height keeps even the collapsed state
            // full height. Without an activity the peek height stays as it was, but the sheet is
            // expanded either way.
            if (activity != null) behavior.peekHeight = getScreenSize(activity, true)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        /** The screen's height (true) or width (false) in pixels. */
        @JvmStatic
        fun getScreenSize(activity: Activity, height: Boolean): Int =
            activity.resources.displayMetrics.let { if (height) it.heightPixels else it.widthPixels }

        @JvmStatic
        fun getOTView(context: Context, inflater: LayoutInflater, container: ViewGroup?, layout: Int): View =
            inflater.inflate(layout, container, false)

        /** The night bits of the device's ui mode, as PCDataParser's color choice reads them. */
        @JvmStatic
        fun getThemeMode(context: Context, otConfig: OTConfiguration?): Int =
            context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        @JvmStatic
        fun setText(context: Context, view: TextView, text: String?) {
            // A null text clears the view.
            view.text = text ?: ""
        }

        @JvmStatic
        fun setTextAlignment(view: TextView, alignment: String?) {
            // Matching ignores case, and any other value, null included, leaves gravity unchanged.
            // Assigning gravity also replaces its vertical part.
            when (alignment?.lowercase()) {
                "left" -> view.gravity = Gravity.START
                "center" -> view.gravity = Gravity.CENTER_HORIZONTAL
                "right" -> view.gravity = Gravity.END
            }
        }

        @JvmStatic
        fun setTextFont(view: TextView, font: FontProperty, otConfig: OTConfiguration?) {
            // Unknown or missing style names fall back to NORMAL.
            val style = when (font.fontStyle?.lowercase()) {
                "bold" -> Typeface.BOLD
                "italic" -> Typeface.ITALIC
                "bold_italic" -> Typeface.BOLD_ITALIC
                else -> Typeface.NORMAL
            }
            // With a font name, the family is created in the chosen style. Without one, the
            // current typeface is restyled only for a non-normal style, so NORMAL keeps whatever
            // typeface the view already has.
            if (!font.fontName.isNullOrEmpty()) view.typeface = Typeface.create(font.fontName, style)
            else if (style != Typeface.NORMAL) view.setTypeface(view.typeface, style)
        }

        @JvmStatic
        fun setButtonFont(button: Button, font: FontProperty, otConfig: OTConfiguration?) =
            setTextFont(button, font, otConfig)

        /** Fills the button with the color, outlines it with the border color, rounds it by borderRadius dp. */
        @JvmStatic
        fun setButtonBackground(
            context: Context, button: Button, property: ButtonProperty,
            backgroundColor: String?, borderColor: String?
        ) {
            // With neither colour given, the button keeps its existing background.
            if (backgroundColor.isNullOrEmpty() && borderColor.isNullOrEmpty()) return
            val density = context.resources.displayMetrics.density
            val background = GradientDrawable()
            // With no background colour the fill is transparent, giving an outline-only button.
            background.setColor(if (backgroundColor.isNullOrEmpty()) Color.TRANSPARENT else Color.parseColor(backgroundColor))
            // The stroke is one dp, rounded down to whole pixels and at least 1: density 2.75
            // gives 2 px and density 0.75 gives 1 px.
            if (!borderColor.isNullOrEmpty()) background.setStroke(density.toInt().coerceAtLeast(1), Color.parseColor(borderColor))
            // A missing or non-numeric radius leaves square corners. A radius of "8" at density
            // 2.75 gives 22 px.
            property.borderRadius?.toFloatOrNull()?.let { background.cornerRadius = it * density }
            button.background = background
        }

        @JvmStatic
        fun setImageTint(view: ImageView, color: String) {
            // setColorFilter with a single colour uses SRC_ATOP, tinting the image's opaque
            // pixels.
            view.setColorFilter(Color.parseColor(color))
        }

        /** Makes a divider a bar 4dp high. */
        @JvmStatic
        fun styleDivider(divider: View) {
            // Reassigning layoutParams makes the view lay out again. The view must already have
            // layout params; at density 3 the divider becomes 12 px high.
            divider.layoutParams = divider.layoutParams.apply {
                height = (4 * divider.resources.displayMetrics.density).toInt()
            }
        }

        @JvmStatic
        fun setFooterElevation(footer: LinearLayout, context: Context) {
            // 8 dp converted to pixels, for example 24 px at density 3.
            footer.elevation = 8 * context.resources.displayMetrics.density
        }

        /** Puts the view's text on the clipboard. */
        @JvmStatic
        fun copyToClipboard(context: Context, view: TextView) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the view's current text as plain text, labelled "DS id".
            clipboard.setPrimaryClip(ClipData.newPlainText("DS id", view.text))
        }
    }
}
