/*
 * Runs NFC read and write sessions for an activity and reports each outcome to a Delegate. A
 * public read or write records the action and looks up the default adapter. A write also builds
 * the NDEF message. startNFCScan then adds the overlay fragments and slides the status container
 * up, and only when that slide ends does it enable reader mode and start a 60-second timeout.
 * onTagDiscovered reads or writes the tag, shows the result in the status fragment and schedules
 * stopNFCScan two seconds later; stopNFCScan disables reader mode, slides the container down and
 * removes both fragments. nfcAction, ndefMessage, the timer and isTimeout are shared across these
 * steps, and each new read or write overwrites them.
 */
package com.talbeza.upr_unity.minions

import android.app.AlertDialog
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.os.Bundle
import android.provider.Settings
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import java.io.IOException
import java.nio.charset.Charset
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule

/**
 * Either container may be null, and then its fragment is not added; nfcStatusContainer also
 * carries both slide animations.
 */
class NFCSessionManager (private val activity: AppCompatActivity,
                         private val delegate: Delegate,
                         private val mainContainer: ConstraintLayout?, // Container that holds the entire app view
                         private val nfcStatusContainer: FrameLayout? // Container where nfcStatusFragment will be placed
) : NfcAdapter.ReaderCallback {
    /**
     * Set only by the timeout task; stopNFCScan reads it to choose between onNFCSessionTimeout and
     * onNFCSessionStopped, and the end of the stop animation resets it to false.
     */
    internal var isTimeout: Boolean = false

    /**
     * Built by the write methods before the scan starts and used only in the Write branch of
     * onTagDiscovered.
     */
    private lateinit var ndefMessage: NdefMessage

    /**
     * Both fragments are created anew by each startNFCScan, and stopNFCScan removes these same
     * instances.
     */
    private lateinit var nfcFragment: NfcStatusFragment
    private lateinit var disableAppActivityFragment: DisableAppActivityFragment
    /**
     * Assigned again by detectAdapter on every read and write call.
     */
    private lateinit var nfcAdapter: NfcAdapter
    private lateinit var nfcAction: NFCScanAction // Keep track of current action (read or write)

    /**
     * A fresh Timer is created when each start animation ends; it is cancelled once a tag is
     * handled or when a stop happens without a timeout.
     */
    private lateinit var timeoutTimer: Timer
    // From startNFCScan past its enabled check until stopNFCScan; a stop without a session does nothing.
    private var sessionRunning = false
    /**
     * Used for both slide animations and for the overlay fade, so the three stay in step.
     */
    private val animationDuration = 600 // MilliSeconds

    /**
     * Overrides for status texts, keyed by name; onTagDiscovered falls back to built-in English
     * text for any key not set here.
     */
    private val messages = mutableMapOf<String, String>()

    /**
     * This class posts every call into the delegate with runOnUiThread, so implementations run on
     * the UI thread.
     */
    interface Delegate {
        fun onReadResult(success: Boolean, data: Array<String>?)
        fun onWriteResult(success: Boolean)
        fun onNFCSessionStarted()
        fun onNFCSessionStopped()
        fun onNFCSessionTimeout()
    }

    enum class NFCScanAction {
        Read, Write
    }

    /*------- Write Methods ----------*/

    // write an Array of Strings
    fun write(data: Array<String>, message: String? = null) {
        nfcAction = NFCScanAction.Write
        try {
            detectAdapter()
            ndefMessage = configureNDEFMessage(data)
            startNFCScan(message)
        } catch (e: RuntimeException) {
            AlertDialog.Builder(activity)
                .setTitle("NFC not available")
                .setMessage("This device is not compatible with NFC")
                .setPositiveButton("Accept", null)
                .create()
                .show()
            throw e
        }
    }

    // write an Array of any object
    internal fun <T : Any> write(data: Array<T>, message: String? = null) {
        nfcAction = NFCScanAction.Write
        try {
            detectAdapter()
            val records = data.map {
                val bytes = it.toString().toByteArray(Charset.defaultCharset())
                NdefRecord.createMime("T", bytes)
            }
            ndefMessage = NdefMessage(records.toTypedArray())
            startNFCScan(message)
        } catch (e: RuntimeException) {
            AlertDialog.Builder(activity)
                .setTitle("NFC not available")
                .setMessage("This device is not compatible with NFC")
                .setPositiveButton("Accept", null)
                .create()
                .show()
            throw e
        }
    }

    /*------- Read Methods ----------*/
    
    fun read(message: String = "") {
        nfcAction = NFCScanAction.Read
        try {
            detectAdapter()
            startNFCScan(message)
        } catch (e: Exception) {
            AlertDialog.Builder(activity)
                .setTitle("NFC not available")
                .setMessage("This device is not compatible with NFC")
                .setPositiveButton("Accept", null)
                .create()
                .show()
            throw e
        }
    }

    // Set the values for the custom messages
    fun setCustomMessages(notSupported: String? = null,
                          readOnly: String? = null,
                          noTag: String? = null,
                          multipleTags: String? = null,
                          writeSuccess: String? = null,
                          readSuccess: String? = null,
                          readError: String? = null,
                          connectError: String? = null) {
        // Only non-null arguments are stored, so a call changes just the texts it names and
        // earlier overrides stay in place.
        if(notSupported != null) { messages["notSupported"] = notSupported }
        if(readOnly != null) { messages["readOnly"] = readOnly }
        if(noTag != null) { messages["noTag"] = noTag }
        if(multipleTags != null) { messages["multipleTags"] = multipleTags }
        if(writeSuccess != null) { messages["writeSuccess"] = writeSuccess }
        if(readSuccess != null) { messages["readSuccess"] = readSuccess }
        if(readError != null) { messages["readError"] = readError }
        if(connectError != null) { messages["connectError"] = connectError }
    }

    /*------- Private Methods ------------*/
    
    private fun startNFCScan(message: String? = null) {
        // Ask the user to turn NFC on when it is disabled
        if (!nfcAdapter.isEnabled) {
            val alertBuilder = AlertDialog.Builder(activity)
            alertBuilder.setTitle("NFC Disabled")
            alertBuilder.setMessage("Please enable NFC")
            alertBuilder.setPositiveButton("Go to settings") { _, _ ->
                val nfcSettings = Intent(Settings.ACTION_NFC_SETTINGS)
                activity.startActivity(nfcSettings)
            }
            alertBuilder.setNegativeButton("Cancel", null)
            alertBuilder.create().show()
            // Returning here leaves sessionRunning false, adds no fragments and never enables
            // reader mode, so the delegate gets no started callback and a later stopNFCScan does
            // nothing.
            return
        }
        // Marked before any fragment or animation exists, so stopNFCScan acts from this point on.
        sessionRunning = true

        nfcFragment = NfcStatusFragment() // Shows the NFC scan overlay
        disableAppActivityFragment = DisableAppActivityFragment() // Disables all user interaction when present

        val arguments = Bundle()
        // NfcStatusFragment reads this "Message" key for its text; a null message leaves the text
        // empty.
        arguments.putString("Message", message)
        nfcFragment.arguments = arguments

        // Each fragment is added only when its container was given.
        if (mainContainer != null) {
            activity.supportFragmentManager.beginTransaction()
                .add(mainContainer.id, disableAppActivityFragment)
                .commit()
        }

        if (nfcStatusContainer != null) {
            activity.supportFragmentManager.beginTransaction()
                .add(nfcStatusContainer.id, nfcFragment)
                .commit()
        }

        val displayMetrics = activity.resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels.toFloat()

        // Moves the status container from one full screen height below its place (fromY =
        // heightPixels) up to its laid-out position over 600 ms.
        val startAnimation = TranslateAnimation(
            0f, 0f,
            screenHeight, 0f
        )
        startAnimation.duration = animationDuration.toLong()
        startAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // The overlay fade runs alongside the slide and lasts the same 600 ms.
                activity.runOnUiThread { disableAppActivityFragment.makeOpaqueAnimation(animationDuration) }
            }

            override fun onAnimationEnd(animation: Animation) {
                // Reader mode starts only after the slide-in has finished, and this manager then
                // receives NFC-A, B, F, V and barcode tags.
                nfcAdapter.enableReaderMode(activity, this@NFCSessionManager, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V or NfcAdapter.FLAG_READER_NFC_BARCODE, null)
                activity.runOnUiThread { delegate.onNFCSessionStarted() }

                // The timer task runs on the Timer's own thread, so stopNFCScan is entered off the
                // UI thread and posts its view work itself.
                timeoutTimer = Timer()
                // End the session when no tag was handled in time
                timeoutTimer.schedule(60000) {
                    // Set before stopping so that the stop animation reports onNFCSessionTimeout
                    // instead of onNFCSessionStopped.
                    isTimeout = true
                    stopNFCScan()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        // Reader mode, the started callback and the timeout all wait for this animation's end;
        // with a null nfcStatusContainer the call does nothing.
        activity.runOnUiThread { nfcStatusContainer?.startAnimation(startAnimation) }
    }

    fun stopNFCScan() {
        // Makes repeated stops harmless, for example a cancel tap while the two-second stop after
        // a result is still pending.
        if (!sessionRunning) return
        sessionRunning = false
        val displayMetrics = activity.resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels.toFloat()
        // The reverse of the start slide: from the laid-out position down by one screen height.
        val stopAnimation = TranslateAnimation(
            0f, 0f,
            0f, screenHeight
        )

        stopAnimation.duration = animationDuration.toLong()
        stopAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Reader mode is turned off as soon as the slide-out begins, so no tag is handled
                // during the exit.
                nfcAdapter.disableReaderMode(activity)
                activity.runOnUiThread {
                    if (isTimeout) {
                        delegate.onNFCSessionTimeout()
                    }
                    else {
                        delegate.onNFCSessionStopped()
                        // Only this path cancels the timer; after a timeout, its single task has
                        // already run.
                        timeoutTimer.cancel()
                    }
                    disableAppActivityFragment.makeTransparentAnimation(animationDuration)
                }

            }

            override fun onAnimationEnd(animation: Animation) {
                // Both fragments are removed only after the slide-out ends, so the overlay stays
                // while the panel moves; isTimeout is reset last so the next session starts
                // unflagged.
                activity.supportFragmentManager.beginTransaction()
                    .remove(nfcFragment)
                    .commit()

                activity.supportFragmentManager.beginTransaction()
                    .remove(disableAppActivityFragment)
                    .commit()

                isTimeout = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        activity.runOnUiThread { nfcStatusContainer?.startAnimation(stopAnimation) }

    }

    // NDEF Message for String Array
    private fun configureNDEFMessage(data: Array<String>): NdefMessage {
        val records = data.map {
            // Each string becomes one MIME record of type "T" in the platform default charset;
            // NdefMessage rejects an empty record array, and write's catch turns that into the
            // dialog and a rethrow.
            val bytes = it.toByteArray(Charset.defaultCharset())
            NdefRecord.createMime("T", bytes)
        }
        return NdefMessage(records.toTypedArray())
    }

    // NDEF Message for any Array type
    private fun <T : Any> configureNDEFMessage(data: Array<T>): NdefMessage {
        // Same record layout as the String overload, using each element's toString().
        val records = data.map {
            val bytes = it.toString().toByteArray(Charset.defaultCharset())
            NdefRecord.createMime("T", bytes)
        }
        return NdefMessage(records.toTypedArray())
    }

    private fun processNDEFMessage(message: NdefMessage, handler: (Array<String>?) -> Unit) {
        // Each record is first decoded as an NFC Forum text record, and on
        // StringIndexOutOfBoundsException its whole payload is decoded as UTF-8 instead. For
        // example, a record written here with "abc" starts with 0x61, whose low six bits claim a
        // 33-byte language code past the 3-byte payload, so the result is "abc".
        val data = message.records.map {
            try { wellKnownTypeTextPayload(it).first }
            catch(e: StringIndexOutOfBoundsException) {
                String(it.payload)
            }
        }

       // A message with no records yields null, which the Read branch reports as a failed read.
       if(data.isEmpty()) { handler(null) }
       else { handler(data.toTypedArray()) }
    }

    private fun detectAdapter() {
        // A device with no adapter makes this non-null assignment fail with a RuntimeException,
        // which the callers' catch blocks turn into the "not compatible" dialog.
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
    }

    /*----------------- ReaderCallback Method -----------------*/
    override fun onTagDiscovered(tag: Tag?) {
        // For a tag without NDEF support, the error is shown but the session and its timeout keep
        // running, so another tag can still be presented.
        val ndef = Ndef.get(tag)
        try {
            if (ndef == null) {
                activity.runOnUiThread { nfcFragment.showError(messages["notSupported"] ?: "Tag not supported") }
                return
            }
            // The connect call and the later tag read or write can throw IOException, which the
            // outer catch handles.
            ndef.connect()

            // The branch follows whichever of read or write was called last.
            when(nfcAction) {
                NFCScanAction.Read -> { // Read Action
                    processNDEFMessage(ndef.ndefMessage) { data: Array<String>? ->
                        if(data != null) {
                            activity.runOnUiThread {
                                delegate.onReadResult(true, data);
                                nfcFragment.showSuccess(
                                    messages["readSuccess"] ?: "Tag scanned successfully"
                                )
                            }
                        }
                        else {
                            activity.runOnUiThread {
                                delegate.onReadResult(false, null);
                                nfcFragment.showError(messages["readError"] ?: "No payload data")
                            }
                        }
                        // The result stays visible for two seconds before the session closes; the
                        // timeout is cancelled first so it cannot mark this session as timed out.
                        timeoutTimer.cancel()
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                stopNFCScan()
                            }
                        }, 2000)
                    }
                }
                NFCScanAction.Write -> { // Write Action
                    if(ndef.isWritable) {
                        // byteArrayLength is the encoded size of the whole message; for example, a
                        // 200-byte message on a tag with maxSize 137 takes the insufficient-space
                        // branch without writing.
                        if(ndefMessage.byteArrayLength <= ndef.maxSize) {
                            try
                            {
                                ndef.writeNdefMessage(ndefMessage)
                                activity.runOnUiThread {
                                    delegate.onWriteResult(true)
                                    nfcFragment.showSuccess(
                                        messages["writeSuccess"] ?: "Tag updated"
                                    )
                                }


                            }
                            catch(e: IOException) {
                                // A failed write still closes the session after the two-second
                                // delay below.
                                activity.runOnUiThread {
                                    delegate.onWriteResult(false)
                                    nfcFragment.showError(e.localizedMessage ?: "Connection Error") }
                            }
                        }
                        else {
                            activity.runOnUiThread {
                                delegate.onWriteResult(false)
                                nfcFragment.showError("Insufficient space on NDEF tag")
                            }
                        }
                        // Same two-second close as in the Read branch, whether the write
                        // succeeded, failed or did not fit.
                        timeoutTimer.cancel()
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                stopNFCScan()
                            }
                        }, 2000)
                    }
                    else {
                        // A read-only tag is reported as a failed write.
                        activity.runOnUiThread {
                            delegate.onWriteResult(false)
                            nfcFragment.showError(messages["readOnly"] ?: "This tag is only readable")
                        }
                        timeoutTimer.cancel()
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                stopNFCScan()
                            }
                        }, 2000)
                    }
                }
            }

        }
        catch (e: IOException) {
            // A connection failure stops at once without the two-second display and sends no read
            // or write result, so the delegate only sees onNFCSessionStopped; because isTimeout is
            // false, that stop also cancels the timeout.
            activity.runOnUiThread { nfcFragment.showError(messages["connectError"] ?: e.localizedMessage) }
            stopNFCScan()
        }
    }

}

// Decodes an NFC Forum text record into its text and its language code
fun wellKnownTypeTextPayload(record: NdefRecord): Pair<String, String> {
    val payload = record.payload
    // The first byte is the status byte: bit 7 selects UTF-16 over UTF-8 and bits 5..0 give the
    // language-code length; an empty payload counts as status 0.
    val status = payload.firstOrNull()?.toInt() ?: 0
    val languageCodeLength = status and 0x3F
    // Byte.toInt sign-extends, so a status byte such as 0x82 still has bit 7 set here; Java's
    // UTF_16 reads a byte-order mark and otherwise assumes big-endian.
    val textCharset = if ((status and 0x80) == 0) Charsets.UTF_8 else Charsets.UTF_16
    // Throws when the claimed length runs past the payload, even for an empty payload because
    // offset 1 lies past its end; processNDEFMessage falls back to raw text in that case.
    val languageCode = String(payload, 1, languageCodeLength, Charsets.US_ASCII)
    // For the payload 02 'e' 'n' 'H' 'i', status 2 selects UTF-8 with a 2-byte language code "en",
    // and the text starts at index 3 with length 5 - 1 - 2 = 2, giving "Hi".
    val text = String(payload, 1 + languageCodeLength, payload.size - 1 - languageCodeLength, textCharset)
    return Pair(text, languageCode)
}
