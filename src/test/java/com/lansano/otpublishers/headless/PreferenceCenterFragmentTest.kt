/*
 * Runs the preference center sheet under Robolectric against data written to shared preferences by
 * PreferenceCenterExample, and checks what it shows and what it saves. open stores the PC data
 * JSON and opens the sheet, and each close adds the sheet's action code to actions. dataWith
 * changes one pcUIData entry to vary a case. Consent choices are saved as a JSON map from group id
 * to 0 or 1 under OT_CMP_CONSENT_STATUS_MAP in the cmp preferences, and the last consent time goes
 * into the user preferences. Clicks idle the main looper so the sheet's posted work has run before
 * asserting.
 */
package com.lansano.otpublishers.headless

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.cmp.ui.fragments.PreferenceCenterFragment
import example.PreferenceCenterExample
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PreferenceCenterFragmentTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val actions = mutableListOf<Int>()
    /**
     * The sheet's consent store: saved reads the consent map from it, and refreshPurposeGroups
     * reads OT_CMP_PC_GROUPS from it.
     */
    private val cmp get() = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", 0)
    /**
     * Holds OTT_LAST_GIVEN_CONSENT as epoch milliseconds stored in a string.
     */
    private val user get() = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0)

    private fun open(pcData: String = PreferenceCenterExample.PC_DATA): PreferenceCenterFragment {
        PreferenceCenterExample.store(context, pcData)
        return PreferenceCenterExample.open(actions)
    }

    /** The example's PC data with one entry of pcUIData replaced (null removes it). */
    private fun dataWith(path: String, value: Any?): String {
        // For example, the path buttons.savePreferencesButton.order walks from pcUIData into
        // buttons and then savePreferencesButton and sets order there; a one-key path such as
        // dsIdDetails edits pcUIData itself.
        val data = JSONObject(PreferenceCenterExample.PC_DATA)
        val keys = path.split(".")
        var node = data.getJSONObject("pcUIData")
        // Every key but the last must name an existing JSON object, or getJSONObject throws
        // JSONException.
        keys.dropLast(1).forEach { node = node.getJSONObject(it) }
        if (value == null) node.remove(keys.last()) else node.put(keys.last(), value)
        return data.toString()
    }

    private fun PreferenceCenterFragment.text(id: Int) = requireView().findViewById<TextView>(id)
    private fun PreferenceCenterFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun PreferenceCenterFragment.rows() = requireView().findViewById<RecyclerView>(R.id.purpose_tabs)
    private fun PreferenceCenterFragment.toggle(row: Int) =
        rows().getChildAt(row).findViewById<SwitchCompat>(R.id.purpose_toggle)
    private fun PreferenceCenterFragment.buttons(id: Int) =
        requireView().findViewById<LinearLayout>(id).let { l -> (0 until l.childCount).map { (l.getChildAt(it) as Button).text.toString() } }
    private fun saved() = cmp.getString("OT_CMP_CONSENT_STATUS_MAP", null)

    @Test
    fun sheetShowsStoredDataAndAllowAllSavesConsentAndClosesWithAction1() {
        val sheet = open()
        assertEquals("Privacy Preference Center", sheet.text(R.id.summary_title).text.toString())
        assertEquals("Choose which purposes may use your data.", sheet.text(R.id.summary_description).text.toString())
        assertEquals("Manage consent preferences", sheet.text(R.id.purpose_title).text.toString())
        // Three purpose rows, and row 0 carries the always-active label instead of relying on a
        // toggle.
        assertEquals(3, sheet.rows().childCount)
        assertEquals("Performance", sheet.rows().getChildAt(1).findViewById<TextView>(R.id.purpose_name).text.toString())
        assertEquals(View.VISIBLE, sheet.rows().getChildAt(0).findViewById<TextView>(R.id.purpose_always_active).visibility)
        val allow = sheet.requireView().findViewById<Button>(R.id.btn_allow_all)
        assertEquals(Color.parseColor("#1B7F3B"), (allow.background as GradientDrawable).color!!.defaultColor)
        assertEquals(Color.WHITE, allow.currentTextColor)
        assertEquals(sheet.otPublishersHeadlessSDK!!.currentActiveProfile, sheet.text(R.id.ds_id_text).text.toString())

        sheet.click(R.id.btn_allow_all)
        // Allow All sets every group to 1; both sides go through JSONObject so they are formatted
        // alike.
        assertEquals(JSONObject("""{"C0001":1,"C0002":1,"C0003":1}""").toString(), saved())
        // The default of 0 applies when the key is missing, so a value above 0 means a consent
        // time was written.
        assertTrue(user.getString("OTT_LAST_GIVEN_CONSENT", "0")!!.toLong() > 0)
        // Allow All closes the sheet with action 1 and removes it.
        assertEquals(listOf(1), actions)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun confirmSavesTheToggledStateAndRejectAllKeepsOnlyAlwaysActive() {
        var sheet = open()
        // The thumb tint for the switch's current drawable state tells off from on: grey #757575
        // before the click, green #1B7F3B after it.
        fun SwitchCompat.color() = thumbTintList!!.getColorForState(drawableState, 0)
        assertEquals(Color.parseColor("#757575"), sheet.toggle(1).color())
        sheet.toggle(1).performClick()
        assertEquals(Color.parseColor("#1B7F3B"), sheet.toggle(1).color())
        // Confirm saves the toggled state: C0001 stays 1 as the always-active group, C0002 was
        // switched on and C0003 stays 0.
        sheet.click(R.id.btn_confirm_choices)
        assertEquals(JSONObject("""{"C0001":1,"C0002":1,"C0003":0}""").toString(), saved())

        // Reopening reads the saved map, so row 1 comes back checked.
        sheet = PreferenceCenterExample.open(actions)
        assertTrue(sheet.toggle(1).isChecked)
        sheet.toggle(2).performClick()
        // Reject All ignores the pending switch on row 2 and sets every group but C0001 to 0.
        sheet.click(R.id.btn_reject_all)
        assertEquals(JSONObject("""{"C0001":1,"C0002":0,"C0003":0}""").toString(), saved())
        // Confirm and Reject All both close with action 1.
        assertEquals(listOf(1, 1), actions)
    }

    @Test
    fun closeAndBackDropPendingChangesAndCloseWithAction2() {
        val sheet = open()
        sheet.toggle(1).performClick()
        // Close drops the pending toggle: the SDK's local consent for C0002 stays 0 and the sheet
        // closes with action 2.
        sheet.click(R.id.close_icon)
        assertEquals(0, sheet.otPublishersHeadlessSDK!!.getPurposeConsentLocal("C0002"))
        assertEquals(listOf(2), actions)
        assertFalse(sheet.isAdded)

        val second = PreferenceCenterExample.open(actions)
        second.toggle(1).performClick()
        val dialog = second.dialog!!
        // Only the key-up of back is handled, returning true; key-down returns false, so one press
        // closes the sheet once.
        assertFalse(second.onDialogKey(dialog, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(second.onDialogKey(dialog, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(2, 2), actions)
        // Neither closing path saved a consent map.
        assertNull(saved())
        // A new sheet shows row 1 off, so the dropped toggle was never stored.
        assertFalse(PreferenceCenterExample.open(actions).toggle(1).isChecked)
    }

    @Test
    fun buttonsFollowTheirOrderWithTenAndUpInTheSecondaryLayout() {
        // The order values decide where buttons go: by the cases below, an order of 10 puts a
        // button in the secondary layout, and an order of 3 puts it in the primary one after the
        // other two.
        var sheet = open()
        assertEquals(listOf("Reject All", "Allow All"), sheet.buttons(R.id.primary_button_layout))
        assertEquals(listOf("Confirm My Choices"), sheet.buttons(R.id.secondary_button_layout))

        sheet = open(dataWith("buttons.savePreferencesButton.order", 10))
        assertEquals(listOf("Confirm My Choices"), sheet.buttons(R.id.secondary_button_layout))
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.secondary_button_layout).visibility)

        sheet = open(dataWith("buttons.savePreferencesButton.order", 3))
        assertEquals(listOf("Reject All", "Allow All", "Confirm My Choices"), sheet.buttons(R.id.primary_button_layout))
        // With nothing left in it, the secondary layout is made INVISIBLE, which keeps its space,
        // not GONE.
        assertEquals(View.INVISIBLE, sheet.requireView().findViewById<View>(R.id.secondary_button_layout).visibility)

        val unordered = JSONObject(PreferenceCenterExample.PC_DATA)
        val buttons = unordered.getJSONObject("pcUIData").getJSONObject("buttons")
        // With no order values at all, Allow All comes before Reject All, and Confirm still goes
        // to the secondary layout.
        listOf("acceptAll", "rejectAll", "savePreferencesButton").forEach { buttons.getJSONObject(it).remove("order") }
        sheet = open(unordered.toString())
        assertEquals(listOf("Allow All", "Reject All"), sheet.buttons(R.id.primary_button_layout))
        assertEquals(listOf("Confirm My Choices"), sheet.buttons(R.id.secondary_button_layout))
    }

    @Test
    fun dsIdBlockShowsTheLastConsentTimeOrTheNotYetConsentedText() {
        // With no OTT_LAST_GIVEN_CONSENT stored, the timestamp shows the not-yet-consented text.
        assertEquals("No consent given yet", open().text(R.id.time_stamp_text).text.toString())

        user.edit().putString("OTT_LAST_GIVEN_CONSENT", "1700000000000").commit()
        // The expected text is the stored milliseconds formatted as yyyy-MM-dd HH:mm:ss in the
        // default time zone, as this SimpleDateFormat does.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val sheet = open()
        assertEquals(format.format(Date(1700000000000)), sheet.text(R.id.time_stamp_text).text.toString())
        assertEquals("Consent given on", sheet.text(R.id.time_stamp_title).text.toString())

        // Removing dsIdDetails from pcUIData hides the whole DS id and timestamp block with GONE.
        val hidden = open(dataWith("dsIdDetails", null))
        for (id in listOf(R.id.ds_id_title, R.id.ds_id_text, R.id.copy_button, R.id.time_stamp_title, R.id.time_stamp_text))
            assertEquals(View.GONE, hidden.requireView().findViewById<View>(id).visibility)
    }

    @Test
    fun policyLinkOpensItsUrlAndCopyPutsTheDsIdOnTheClipboard() {
        val sheet = open()
        // The policy link starts an ACTION_VIEW intent for the URL taken from the data.
        sheet.click(R.id.policy_link)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/privacy", intent.dataString)

        sheet.click(R.id.copy_button)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(sheet.otPublishersHeadlessSDK!!.currentActiveProfile, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying leaves the sheet open and records no close action.
        assertTrue(sheet.isAdded)
        assertTrue(actions.isEmpty())
    }

    @Test
    fun refreshPurposeGroupsShowsNewlyStoredGroups() {
        val sheet = open()
        // The new group list replaces the rows in stored order, so the existing C0002 moves to
        // second place behind C0004.
        cmp.edit().putString("OT_CMP_PC_GROUPS", """[{"id": "C0004", "name": "Social Media"},
            {"id": "C0002", "name": "Performance"}, {"id": "C0005", "name": "Functional"}, {"id": "C0006", "name": "Analytics"}]""").commit()
        // The idle lets the redrawn list lay out its rows before they are read.
        sheet.refreshPurposeGroups()
        shadowOf(Looper.getMainLooper()).idle()
        fun names() = (0 until sheet.rows().childCount).map { sheet.rows().getChildAt(it).findViewById<TextView>(R.id.purpose_name).text.toString() }
        assertEquals(listOf("Social Media", "Performance", "Functional", "Analytics"), names())

        // A shorter list shrinks the rows to match it.
        cmp.edit().putString("OT_CMP_PC_GROUPS", """[{"id": "C0005", "name": "Functional"}, {"id": "C0006", "name": "Analytics"}]""").commit()
        sheet.refreshPurposeGroups()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Functional", "Analytics"), names())
    }

    @Test
    fun pcDataWithOnlyAppConfigOpensWithTheDefaultStyling() {
        // PC data without pcUIData falls back to built-in styling: white background, Allow All
        // before Reject All, a #3860BE Confirm button, the close icon shown, and the logo, policy
        // link and DS id block hidden.
        val sheet = open("""{"appConfig": {"templateType": "GDPR"}}""")
        val root = sheet.requireView()
        assertEquals(Color.WHITE, (root.findViewById<View>(R.id.pc_root_layout).background as ColorDrawable).color)
        assertEquals(listOf("Allow All", "Reject All"), sheet.buttons(R.id.primary_button_layout))
        val confirm = root.findViewById<Button>(R.id.btn_confirm_choices)
        assertEquals(Color.parseColor("#3860BE"), (confirm.background as GradientDrawable).color!!.defaultColor)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.close_icon).visibility)
        for (id in listOf(R.id.pc_logo, R.id.policy_link, R.id.ds_id_text, R.id.time_stamp_text))
            assertEquals(View.GONE, root.findViewById<View>(id).visibility)
        // The purpose rows do not come from pcUIData, so three still show.
        assertEquals(3, sheet.rows().childCount)
    }
}
