/*
 * Drives the NFC read and write sessions of UnityActivity under Robolectric. Requests arrive the
 * way the engine sends them, as JSON passed to UnityListener from a background thread, and replies
 * land in UnityPlayer.sentMessages, whose third element is a NativeMessage JSON with type, status,
 * correlation id and payload. Tags are built by TagStandIn, whose shadow serves the NDEF message
 * the tag was made with and keeps the last message written. Each test starts from a fresh activity
 * with NFC reported as a system feature, and afterwards waits out the timed stop of a finished
 * session.
 */
package com.talbeza.upr_unity

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.talbeza.upr_unity.minions.GsonObject
import com.talbeza.upr_unity.minions.NativeMessage
import com.talbeza.upr_unity.minions.NfcStatusFragment
import com.talbeza.upr_unity.minions.UnityActivity
import com.talbeza.upr_unity.minions.UnityListener
import com.talbeza.upr_unity.minions.UnityMessage
import com.unity3d.player.UnityPlayer
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBasicTagTechnology
import org.robolectric.shadows.ShadowNfcAdapter

/** The test's own tag: an NDEF tag whose I/O reads the message it was made with and keeps what is written. */
@Implements(Ndef::class)
class TagStandIn : ShadowBasicTagTechnology() {
    /**
     * The real Ndef this shadow is attached to; its cached message is the one put in the tag's
     * extras.
     */
    @RealObject
    lateinit var ndef: Ndef

    @Implementation
    fun getNdefMessage(): NdefMessage? = ndef.cachedNdefMessage

    @Implementation
    fun writeNdefMessage(message: NdefMessage) {
        // Kept in the companion so the test can read it after the tag is gone; start clears it
        // before each test.
        written = message
    }

    companion object {
        var written: NdefMessage? = null

        /**
         * Builds a tag with the single NDEF technology whose extras set its maximum size,
         * read-only or read-write mode, type 2 and an optional message.
         */
        fun tag(maxSize: Int, writable: Boolean, message: NdefMessage? = null): Tag {
            val extras = Bundle().apply {
                putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize)
                putInt(Ndef.EXTRA_NDEF_CARDSTATE, if (writable) Ndef.NDEF_MODE_READ_WRITE else Ndef.NDEF_MODE_READ_ONLY)
                putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
                // A null message leaves the tag empty, as in the write cases.
                putParcelable(Ndef.EXTRA_NDEF_MSG, message)
            }
            return Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.NDEF), arrayOf(extras), 0L)
        }
    }
}

/**
 * The shadow replaces Ndef's message I/O for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TagStandIn::class])
class NfcSessionTest {
    private lateinit var controller: ActivityController<UnityActivity>
    private lateinit var activity: UnityActivity

    @Before
    fun start() {
        // sentMessages is shared across tests, so it is cleared before each one.
        UnityPlayer.sentMessages.clear()
        TagStandIn.written = null
        // Reports NFC as a device feature; each test sets the adapter's own enabled state.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        newActivity()
    }

    // A handled tag stops the session on a real timer 2 s later: let that stop end in this test
    @After
    fun endSession() {
        // 2100 ms covers the 2 s stop with a margin, and the idle then runs the stop on the main
        // looper.
        Thread.sleep(2100)
        idle()
    }

    // each session its own activity, so the 2 s stop that a finished session schedules cannot reach the next
    private fun newActivity() {
        controller = Robolectric.buildActivity(UnityActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), UnityActivity::class.java)).setup()
        activity = controller.get()
    }

    private fun adapter() = shadowOf(NfcAdapter.getDefaultAdapter(activity))

    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // as the engine sends: from its own thread
    private fun fromUnity(type: String, payload: String, id: String) {
        // join waits until the listener call has returned, and idle then runs whatever it posted
        // to the main looper.
        thread { UnityListener.onMessage(UnityMessage(type, payload, id).toJson()) }.join()
        idle()
    }

    private fun statusText() = activity.findViewById<TextView>(R.id.dialog_message).text.toString()

    /**
     * Index 2 of the last sent message holds the NativeMessage JSON.
     */
    private fun lastSent() = GsonObject.fromJson(UnityPlayer.sentMessages.last()[2], NativeMessage::class.java)!!

    @Test
    fun readOfTextRecordsSendsTheTexts() {
        adapter().setEnabled(true)
        fromUnity("NFC_READ", """{"alertMessage":"Hold your blaster","successMessage":"Blaster found"}""", "c-1")
        assertEquals("Hold your blaster", statusText())
        // A read session puts the adapter in reader mode.
        assertTrue(adapter().isInReaderMode)

        // a text record, and a record this code writes (MIME "T"), read back as its raw text
        val message = NdefMessage(NdefRecord.createTextRecord("en", "hello"), NdefRecord.createMime("T", "loot-1".toByteArray()))
        adapter().dispatchTagDiscovered(TagStandIn.tag(1024, true, message))
        val result = lastSent()
        assertEquals(listOf("NFC_READ_RESULT", "SUCCESS", "c-1"), listOf(result.type, result.status, result.correlationId))
        // Both records come back as payloads in record order.
        assertEquals("""{"payloads":["hello","loot-1"]}""", result.payload)
        assertEquals("Blaster found", statusText())
    }

    @Test
    fun writeChecksTheTagAndSendsItsResult() {
        adapter().setEnabled(true)
        // Each case gives a tag, the expected status and the expected status text; a tag with a
        // 4-byte maximum is too small for the message.
        val cases = listOf(
            Triple(TagStandIn.tag(1024, true), "SUCCESS", "Loot saved"),
            Triple(TagStandIn.tag(1024, false), "ERROR", "This blaster is only readable"),
            Triple(TagStandIn.tag(4, true), "ERROR", "Insufficient space on NDEF tag"),
        )
        for ((tag, status, text) in cases) {
            newActivity()
            fromUnity("NFC_WRITE", """{"tagData":"loot-1","alertMessage":"Hold","successMessage":"Loot saved"}""", "c-2")
            adapter().dispatchTagDiscovered(tag)
            val result = lastSent()
            assertEquals(listOf("NFC_WRITE_RESULT", status, "c-2"), listOf(result.type, result.status, result.correlationId))
            assertEquals(text, statusText())
        }
        // The written message is a single record of type t that carries the tag data bytes
        // unchanged.
        val written = TagStandIn.written!!.records.single()
        assertEquals("t", String(written.type))
        assertArrayEquals("loot-1".toByteArray(), written.payload)
    }

    @Test
    fun noAdapterAndNfcOffAnswerWithDialogs() {
        // With the adapter present but off, a read request shows the NFC Disabled dialog and
        // starts no session.
        fromUnity("NFC_READ", """{"alertMessage":"Hold","successMessage":"Done"}""", "c-3")
        assertEquals("NFC Disabled", shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title)
        // With no NFC hardware, the same request shows NFC not available instead.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        fromUnity("NFC_READ", """{"alertMessage":"Hold","successMessage":"Done"}""", "c-3")
        assertEquals("NFC not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title)
        // Neither case opens the status fragment.
        assertFalse(activity.supportFragmentManager.fragments.any { it is NfcStatusFragment })
        // no session ran, so leaving stops none
        activity.onBackPressedDispatcher.onBackPressed()
        // Taking the activity to destroyed shows that teardown copes when no session is running.
        controller.pause().stop().destroy()
        idle()
    }

    @Test
    fun cancelStopsTheSession() {
        adapter().setEnabled(true)
        fromUnity("NFC_READ", """{"alertMessage":"Hold","successMessage":"Done"}""", "c-4")
        // Cancel on the status view ends reader mode and removes the status fragment.
        activity.findViewById<android.view.View>(R.id.cancel_scan_button).performClick()
        idle()
        assertFalse(adapter().isInReaderMode)
        assertFalse(activity.supportFragmentManager.fragments.any { it is NfcStatusFragment })
    }
}
