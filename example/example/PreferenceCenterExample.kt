/*
 * Exercises the consent preference centre sheet from a JUnit test under Robolectric. store writes
 * the PC data and the purpose groups into the CMP preference file. open shows a
 * PreferenceCenterFragment in a new activity and idles the main looper so that its view exists.
 * The test prints the sheet's visible texts, each purpose row's state and tint, and each button's
 * colours. It then clicks the allow-all button and reads the saved consent straight from the
 * preference files. Finally it reopens the sheet to show the recorded consent time. main runs the
 * test through JUnitCore and exits the process with the result.
 */
package example

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.PreferenceActionListener
import com.lansano.otpublishers.headless.cmp.ui.fragments.PreferenceCenterFragment
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * Example of the consent preference centre, run under Robolectric: stores PC data and purpose
 * groups where the sheet reads them, opens the sheet from an activity, prints what it shows, taps
 * Allow All and prints the saved consent and the action the listener got.
 * mvn -B -q test-compile exec:java -Dexample.main=example.PreferenceCenterExample
 */
object PreferenceCenterExample {
    /**
     * The JSON the sheet reads under OT_CMP_PC_DATA. pcUIData holds its colours, texts, button
     * styles and links, and appConfig holds the template type.
     */
    const val PC_DATA = """{
      "pcUIData": {
        "general": {"backgroundColor": "#FFFFFF", "backgroundColorDark": "#121212",
          "lineBreakColor": "#DDDDDD", "regionAriaLabel": "Privacy preference center",
          "toggleActiveColor": "#1B7F3B", "toggleInactiveColor": "#757575"},
        "purposeTree": {"styling": {
          "headerTitle": {"text": "Manage consent preferences", "textColor": "#222222", "fontSize": "16"},
          "itemTitle": {"textColor": "#333333", "fontSize": "14"},
          "alwaysActiveLabel": {"text": "Always active", "textColor": "#1B7F3B"}}},
        "summary": {"title": {"text": "Privacy Preference Center", "textColor": "#111111"},
          "description": {"text": "Choose which purposes may use your data.", "textColor": "#444444"}},
        "dsIdDetails": {"titleText": "Your consent ID", "descriptionText": "Quote it when you contact us.",
          "timestampTitleText": "Consent given on", "notYetConsentedText": "No consent given yet",
          "copyButtonVoiceOverLabel": "Copy consent ID"},
        "logo": {"url": "", "logoVoiceOverText": "Company logo"},
        "buttons": {
          "acceptAll": {"text": "Allow All", "textColor": "#FFFFFF", "color": "#1B7F3B", "order": 2},
          "rejectAll": {"text": "Reject All", "textColor": "#FFFFFF", "color": "#B00020", "order": 1},
          "savePreferencesButton": {"text": "Confirm My Choices", "textColor": "#1B7F3B", "color": "#FFFFFF",
            "borderColor": "#1B7F3B", "order": 11},
          "closeButton": {"showText": false, "imgcolor": "#333333", "closeBtnVoiceOverText": "Close"}},
        "links": {"policyLink": {"text": "Privacy policy", "url": "https://example.com/privacy", "textColor": "#3860BE"}}
      },
      "appConfig": {"templateType": "GDPR"}
    }"""
    /**
     * Three purpose groups, of which only C0001 is always active. Before any consent is saved, the
     * SDK shows C0001 as 1 and the other two as 0.
     */
    const val GROUPS = """[{"id": "C0001", "name": "Strictly Necessary", "alwaysActive": true},
      {"id": "C0002", "name": "Performance", "alwaysActive": false},
      {"id": "C0003", "name": "Targeting", "alwaysActive": false}]"""

    /** Stores the PC data and groups in the preferences the sheet reads. */
    fun store(context: Context, pcData: String = PC_DATA, groups: String = GROUPS) {
        // The file name is SecurePreferences.PREFIX plus "CMP_Prefs", the file the SDK reads when
        // multi-profile mode is off. commit writes synchronously, so the data is stored before the
        // sheet opens; its return value is ignored.
        context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
            .edit().putString("OT_CMP_PC_DATA", pcData).putString("OT_CMP_PC_GROUPS", groups).commit()
    }

    /** Opens the sheet from a new activity; its listener adds each action to actions. */
    fun open(actions: MutableList<Int>): PreferenceCenterFragment {
        // setup drives the activity through create, start and resume, so its fragment manager can
        // show the dialog.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = PreferenceCenterFragment()
        sheet.listener = object : PreferenceActionListener {
            override fun onPreferenceAction(action: Int) { actions.add(action) }
        }
        // show only commits a fragment transaction; idling the main looper runs it, so requireView
        // works on the returned sheet.
        sheet.show(activity.supportFragmentManager, "preference_center")
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(Run::class.java)
        result.failures.forEach { println(it.trace) }
        // Robolectric leaves threads running, which exec:java would wait for.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Run {
        @Test
        fun openAndAllowAll() {
            val context = RuntimeEnvironment.getApplication()
            store(context)
            val actions = mutableListOf<Int>()
            val sheet = open(actions)
            val root = sheet.requireView()
            // Returns the view's text, or "(hidden)" when the view is INVISIBLE or GONE.
            fun text(id: Int) = root.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "(hidden)" }
            println("Summary: ${text(R.id.summary_title)} / ${text(R.id.summary_description)}")
            println("Policy link: ${text(R.id.policy_link)}")
            println("${text(R.id.ds_id_title)}: ${text(R.id.ds_id_text)}; ${text(R.id.time_stamp_title)}: ${text(R.id.time_stamp_text)}")
            println("Purposes: ${text(R.id.purpose_title)}")
            // childCount counts only the rows the RecyclerView has laid out as child views, not
            // every item in its adapter.
            val rows = root.findViewById<RecyclerView>(R.id.purpose_tabs)
            for (i in 0 until rows.childCount) {
                val row = rows.getChildAt(i)
                val label = row.findViewById<TextView>(R.id.purpose_always_active)
                // An always-active row prints its label. Any other row prints the toggle state and
                // the thumb tint for the toggle's current drawable state, with alpha masked off,
                // so 0xFF1B7F3B prints as "#1B7F3B". The !! throws if the toggle has no thumb
                // tint.
                val state = if (label.visibility == View.VISIBLE) label.text
                    else row.findViewById<SwitchCompat>(R.id.purpose_toggle).let {
                        (if (it.isChecked) "on" else "off") + " (#%06X)".format(it.thumbTintList!!.getColorForState(it.drawableState, 0) and 0xFFFFFF)
                    }
                println("  - ${row.findViewById<TextView>(R.id.purpose_name).text}: $state")
            }
            // Every child must be a Button with a GradientDrawable background holding a colour, or
            // the casts and !! throw. UIHelper.setButtonBackground sets such a background.
            for ((name, id) in listOf("Primary" to R.id.primary_button_layout, "Secondary" to R.id.secondary_button_layout)) {
                val layout = root.findViewById<LinearLayout>(id)
                val buttons = (0 until layout.childCount).map { layout.getChildAt(it) as Button }
                println("$name buttons: " + buttons.joinToString {
                    "${it.text} (#%06X on #%06X)".format(it.currentTextColor and 0xFFFFFF,
                        (it.background as GradientDrawable).color!!.defaultColor and 0xFFFFFF)
                })
            }
            println("Tap Allow All")
            // Idling after the click runs any work the click handler posted to the main looper
            // before the preferences are read.
            root.findViewById<Button>(R.id.btn_allow_all).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The test reads the preference files by their full names, as the SDK does while
            // multi-profile mode is off; with it on, the SDK writes to a per-profile file instead.
            val cmp = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
            val user = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
            println("Saved consent: ${cmp.getString("OT_CMP_CONSENT_STATUS_MAP", null)}")
            // The SDK stores the consent time as epoch milliseconds in a string.
            println("OTT_LAST_GIVEN_CONSENT: ${user.getString("OTT_LAST_GIVEN_CONSENT", null)}")
            // isAdded shows whether the sheet dismissed itself after the action.
            println("Listener got action $actions; sheet open: ${sheet.isAdded}")
            // Opens a second sheet in a fresh activity, with an action list that is thrown away,
            // so its timestamp fields come from the consent just saved.
            val again = open(mutableListOf()).requireView()
            println("Opened again: ${again.findViewById<TextView>(R.id.time_stamp_title).text}: ${again.findViewById<TextView>(R.id.time_stamp_text).text}")
        }
    }
}
