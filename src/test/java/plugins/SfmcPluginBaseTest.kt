/*
 * Tests the Salesforce Marketing Cloud plugin on the HostApp application class: SDK setup, how a
 * push message's fallback URL is chosen, the broadcast a notification tap sends, and URL handling
 * that goes to Dart when an engine is cached and to a view intent otherwise. The plugin is driven
 * through TestDart, which records calls made to Dart.
 */
package plugins

import android.app.NotificationManager
import android.content.Intent
import com.example.sfmc_plugin.SfmcPlugin
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import example.HostApp
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class SfmcPluginBaseTest {
    private val app = RuntimeEnvironment.getApplication() as HostApp
    private val dart = TestDart(SfmcPlugin())

    private fun message(url: String?, keys: Map<String, String> = emptyMap()) = NotificationMessage("m1", "T", "A", url, keys)

    @Test
    fun initSdkConfiguresTheSdkFromTheSettings() {
        var config = ""
        // The SDK hands its state to a callback. config keeps the PUSH init settings as JSON text,
        // and assertEquals fails if the callback never ran.
        SFMCSdk.requestSdk { config = it.getSdkState().getJSONObject("PUSH").getJSONObject("initConfig").toString() }
        // org.json escapes the slashes in the URL as "\/".
        assertEquals("""{"applicationId":"example-app-id","mid":"example-mid","marketingCloudServerUrl":"https:\/\/mc.example.invalid\/",""" +
            """"delayRegistrationUntilContactKeyIsSet":true,"analyticsEnabled":true,"inboxEnabled":true,"urlHandler":true,""" +
            """"notificationCustomizationOptions":true}""", config)
    }

    @Test
    fun fallbackUrlPrefersTheMessageUrlThenAnOfferLinkThenHome() {
        // A non-empty message URL is used as it is.
        assertEquals("https://x.test/a", app.resolveFallbackUrl(message("https://x.test/a")))
        // Without one, offer_code builds a product-offer link. park_code comes first and is
        // URL-encoded, so the space turns into %20. An empty url counts as missing.
        assertEquals("https://app.example.invalid/applinks/productoffer?park_code=P%201&offer_code=O1",
            app.resolveFallbackUrl(message("", mapOf("offer_code" to "O1", "park_code" to "P 1"))))
        assertEquals("https://app.example.invalid/applinks/productoffer?offer_code=O1",
            app.resolveFallbackUrl(message(null, mapOf("offer_code" to "O1"))))
        // park_code without offer_code is not enough for an offer link, so the home link is used.
        assertEquals("https://app.example.invalid/applinks/home", app.resolveFallbackUrl(message(null, mapOf("park_code" to "P1"))))
        // With no keys and an empty third argument, buildAppLinkUrl returns null.
        assertNull(app.buildAppLinkUrl("https://b.test", emptyMap(), ""))
    }

    @Test
    fun pushLaunchIntentIsTheTapBroadcast() {
        // The message arrives as JSON text under "message". Its data block gives the id and url.
        dart.call("sfmc_plugin", "handleMessage", mapOf("message" to """{"data":{"id":"m1","url":"https://x.test/a"}}"""))
        // One notification should be posted, and its content intent is inspected through its
        // shadow.
        val tap = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent)

        // A tap sends a broadcast, not an activity start, and carries the URL as a Uri together
        // with the whole NotificationMessage.
        assertEquals(true, tap.isBroadcast)
        assertEquals("${app.packageName}.ACTION_PUSH_TAP", tap.savedIntent.action)
        assertEquals("https://x.test/a", tap.savedIntent.getParcelableExtra<android.net.Uri>("uri").toString())
        assertEquals("m1", tap.savedIntent.getParcelableExtra<NotificationMessage>("notificationMessage")!!.id())
    }

    @Test
    fun handleUrlGoesToDartWhenAttachedElseToAViewIntent() {
        // While a Flutter engine is cached, handleUrl sends handle_url to Dart with only the URL
        // and returns null.
        assertNull(app.handleUrl(app, "https://x.test/u", "action"))
        assertEquals("handle_url" to mapOf("url" to "https://x.test/u"), dart.calls.last())

        // Clearing the engine cache makes handleUrl return a PendingIntent that starts an
        // ACTION_VIEW activity for the URL.
        FlutterEngineCache.getInstance().clear()
        val view = shadowOf(app.handleUrl(app, "https://x.test/u", "action"))
        assertEquals(Intent.ACTION_VIEW, view.savedIntent.action)
        assertEquals("https://x.test/u", view.savedIntent.dataString)
        assertTrue(view.isActivity)
    }
}
