/*
 * Posts a push through the plugin, then fires the notification's content intent as a tap. The tap
 * must reach Dart as "pushTap", carrying the message map and a URI built from the custom key, and
 * must start an activity for that URI. Broadcasts with another action, or without the
 * "notificationMessage" extra, are ignored, so Dart sees nothing but the handshake.
 */
package plugins

import android.app.NotificationManager
import android.content.Intent
import com.example.sfmc_plugin.SfmcPlugin
import example.HostApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class SfmcPushTapReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dart = TestDart(SfmcPlugin())

    /**
     * single() throws unless exactly one notification is posted. offer_code is not one of the keys
     * the replacement reads, so it lands in customKeys.
     */
    private fun pushNotification() = dart.call("sfmc_plugin", "handleMessage",
        mapOf("message" to """{"data":{"id":"m1","title":"Offer","alert":"Hi","offer_code":"O1"}}""")).let {
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent
    }

    @Test
    fun tappedPushGoesToDartWithItsPayload() {
        pushNotification().send()
        // The broadcast and the plugin's call to Dart run on the main looper, so it is idled
        // before checking.
        dart.idle()

        val message = mapOf("id" to "m1", "title" to "Offer", "alert" to "Hi", "url" to null, "customKeys" to mapOf("offer_code" to "O1"))
        val uri = "https://app.example.invalid/applinks/productoffer?offer_code=O1"
        assertEquals("pushTap" to mapOf("message" to message, "uri" to uri), dart.calls.last())
        assertEquals(uri, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun wrongActionOrMissingMessageIsDropped() {
        // savedIntent is the intent inside the PendingIntent. Each broadcast below sends an
        // altered copy of it.
        val tap = shadowOf(pushNotification()).savedIntent
        app.sendBroadcast(Intent(tap).setAction("other.ACTION_PUSH_TAP"))
        app.sendBroadcast(Intent(tap).apply { removeExtra("notificationMessage") })
        dart.idle()

        assertEquals(1, dart.calls.size) // only the handshake
    }
}
