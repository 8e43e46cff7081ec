/*
 * Drives SfmcPlugin through its "sfmc_plugin" channel as Dart would, under Robolectric with
 * HostApp as the application, and checks both the channel replies and the Marketing Cloud
 * replacement's state JSON. The tests cover the contact key, profile attributes and tags, the
 * error answered for each empty or missing argument, in-app messages held until Dart allows
 * showing them, and the push token, enabled flag and inbox. Every check that reads SDK state goes
 * through pushState, which reads one section of the push module's state.
 */
package plugins

import android.content.Context
import com.example.sfmc_plugin.SfmcPlugin
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import example.HostApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class SfmcPluginTest {
    /**
     * JUnit builds a new instance for each test, so each test has its own engine and its own
     * record of calls to Dart.
     */
    private val dart = TestDart(SfmcPlugin())

    /**
     * The args become the call's map. The reply follows TestDart.call: the value, "error:<code>",
     * "notImplemented" or "no reply".
     */
    private fun sfmc(method: String, vararg args: Pair<String, Any>) = dart.call("sfmc_plugin", method, mapOf(*args))

    /**
     * Reads one section under "PUSH" of the SDK state, such as "RegistrationManager" or
     * "PushMessageManager".
     */
    private fun pushState(section: String): JSONObject {
        // If the SDK does not hand itself over before the return, this empty object is returned,
        // and the caller's getBoolean or getJSONObject then throws.
        var state = JSONObject()
        SFMCSdk.requestSdk { state = it.getSdkState().getJSONObject("PUSH").getJSONObject(section) }
        return state
    }

    /**
     * Wraps the payload as {"data":...}. For example, push("""{"type":"inbox","id":"m1"}""") sends
     * the message {"data":{"type":"inbox","id":"m1"}}. The replacement reads type, id, title,
     * alert and url from it and keeps other keys as custom keys.
     */
    private fun push(data: String) = sfmc("handleMessage", "message" to """{"data":$data}""")

    @Test
    fun contactKeyAttributesAndTagsReachTheSdk() {
        assertEquals(true, sfmc("initialize"))
        // A typeface set on the in-app manager is the only sign in the state that initialize
        // reached it.
        assertEquals(true, pushState("InAppMessageManager").getBoolean("typefaceSet"))
        assertEquals(true, sfmc("setContactKey", "contactKey" to "c-42"))
        assertEquals("c-42", sfmc("getContactKey"))
        sfmc("setProfileAttribute", "key" to "tier", "value" to "gold")
        sfmc("setProfileAttribute", "key" to "city", "value" to "Oslo")
        sfmc("clearProfileAttribute", "key" to "city")
        sfmc("addTag", "tag" to "vip")
        sfmc("addTag", "tag" to "news")
        sfmc("removeTag", "tag" to "news")

        // Clearing "city" and removing "news" leave one attribute and one tag.
        val registration = pushState("RegistrationManager")
        assertEquals("""{"tier":"gold"}""", registration.getJSONObject("attributes").toString())
        assertEquals("""["vip"]""", registration.getJSONArray("tags").toString())
        // The logs reply is a JSON string whose RegistrationManager section must equal the state
        // section read above.
        assertEquals(registration.toString(), JSONObject(sfmc("getSdkLogs") as String).getJSONObject("RegistrationManager").toString())
    }

    @Test
    fun emptyArgumentsAnswerTheirErrors() {
        // Each rejection is answered as a channel error whose code is the message text.
        assertEquals("error:Contact Key is not valid", sfmc("setContactKey", "contactKey" to ""))
        // A missing key gets the same error as an empty key.
        assertEquals("error:Attribute Key is not valid", sfmc("setProfileAttribute", "value" to "v"))
        assertEquals("error:Attribute Value is not valid", sfmc("setProfileAttribute", "key" to "k", "value" to ""))
        assertEquals("error:Attribute Key is not valid", sfmc("clearProfileAttribute", "key" to ""))
        assertEquals("error:Tag is not valid", sfmc("addTag", "tag" to ""))
        assertEquals("error:Tag is not valid", sfmc("removeTag"))
    }

    @Test
    fun heldInAppMessageIsShownOnceWhenShowingIsEnabled() {
        sfmc("initialize")
        // showMessage has not been enabled yet, so the message is held: its id goes to the
        // "preference" store and nothing is sent to Dart.
        push("""{"type":"inapp","id":"iam1","title":"Welcome"}""")
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE)
        assertEquals("iam1", prefs.getString("messageId", null))
        assertEquals(1, dart.calls.size) // only the handshake

        // Enabling display shows the held message. The replacement closes it at once, so Dart sees
        // a shown call and a close call with the same map.
        assertEquals(true, sfmc("shouldShowMessage", "show" to true))
        // A second enable must not show it again: the two calls checked below are the only ones
        // after the handshake.
        sfmc("shouldShowMessage", "show" to true)

        val shown = mapOf("id" to "iam1", "title" to "Welcome")
        assertEquals(listOf("inAppMessageShown" to shown, "inAppMessageClose" to shown), dart.calls.drop(1))
        assertNull(prefs.getString("messageId", null))
    }

    @Test
    fun showMessageFalseDropsTheHeldMessage() {
        sfmc("initialize")
        push("""{"type":"inapp","id":"iam2"}""")
        // false discards the held message, so the later true has nothing to show.
        sfmc("shouldShowMessage", "show" to false)
        sfmc("shouldShowMessage", "show" to true)
        assertEquals(1, dart.calls.size)
    }

    @Test
    fun pushTokenEnabledFlagAndInbox() {
        assertEquals(true, sfmc("setDeviceToken", "token" to "tok-1"))
        assertEquals(true, sfmc("setPushEnabled", "isEnabled" to false))
        // handleMessage replies true even while push is disabled.
        assertEquals(true, push("""{"type":"inbox","id":"m1","alert":"One"}"""))
        push("""{"type":"inbox","id":"m2","alert":"Two"}""")
        val pushManager = pushState("PushMessageManager")
        assertEquals("tok-1", pushManager.getString("pushToken"))
        assertEquals(false, pushManager.getBoolean("pushEnabled"))
        // handled counts every message passed in, including those not shown as notifications
        // because push is off.
        assertEquals(2, pushManager.getInt("handledMessages"))

        // Inbox ids are kept only when the plugin's config enables inbox, so a count of 2 also
        // proves that setting.
        assertEquals(2, sfmc("getUnreadMessageCount"))
        assertEquals(true, sfmc("deleteMessage", "messageId" to "m1"))
        // A deleted message no longer counts: 2 - 1 = 1.
        assertEquals(1, sfmc("getUnreadMessageCount"))
        assertEquals(true, sfmc("setPushEnabled", "isEnabled" to true))
        assertEquals(true, pushState("PushMessageManager").getBoolean("pushEnabled"))
    }
}
