/*
 * Robolectric tests for the Unity host: the Flutter plugin's launch calls, the UnityActivity and
 * PluginUnityActivity lifecycles, the routing of messages from Unity, and UnityFragment's queue of
 * outgoing messages. The test double UnityPlayer records each outgoing call in a static
 * sentMessages list and exposes quit and paused flags, and every test reads these. Because that
 * list outlives a single test, it is cleared before each one, and sent() decodes it back into
 * NativeMessage objects. Handlers run on the main looper, so tests idle it after each inbound
 * message.
 */
package com.talbeza.upr_unity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.talbeza.upr_unity.minions.GsonObject
import com.talbeza.upr_unity.minions.NativeMessage
import com.talbeza.upr_unity.minions.UnityActivity
import com.talbeza.upr_unity.minions.UnityFragment
import com.talbeza.upr_unity.minions.UnityListener
import com.talbeza.upr_unity.minions.UnityMessage
import com.unity3d.player.UnityPlayer
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnityHostTest {

    /**
     * sentMessages is static and shared by every test in the run, so without this clear one test's
     * sends would show up in the next test's sent().
     */
    @Before
    fun clearSent() = UnityPlayer.sentMessages.clear()

    /**
     * Each recorded entry is a list of three parts: target object, method and JSON body. The map
     * decodes the third part, so the result keeps the order in which messages were sent.
     */
    private fun sent(): List<NativeMessage> = UnityPlayer.sentMessages.map {
        // Every native-to-Unity message must go to this one game object and method, so this check
        // runs on each entry before it is decoded.
        assertEquals(listOf("Main Camera", "processMessageFromNative"), it.take(2))
        // The !! makes the test fail at this point if a body does not parse, because fromJson
        // returns null on bad JSON.
        GsonObject.fromJson(it[2], NativeMessage::class.java)!!
    }

    private fun unityIntent(extras: Intent.() -> Unit = {}) =
        Intent(RuntimeEnvironment.getApplication(), UnityActivity::class.java).apply(extras)

    /**
     * UnityActivity places its player as the first child of unity_frame_layout. The cast throws if
     * any other view is there.
     */
    private fun player(activity: Activity) =
        activity.findViewById<FrameLayout>(R.id.unity_frame_layout).getChildAt(0) as UnityPlayer

    @Test
    fun launchCallsStartTheUnityActivities() {
        val host = Robolectric.setupActivity(Activity::class.java)
        val engine = FlutterEngine(host)
        // The plugin has to be added to the engine and the engine attached to an activity before a
        // channel call can start activities from host.
        engine.plugins.add(UprUnityPlugin())
        engine.plugins.attachToActivity(host)
        var notImplemented = false
        var launched = 0
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { launched++ }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() { notImplemented = true }
        }
        val args = mapOf("environment" to "Staging", "playerID" to "P-1")
        // launchUnityMinions copies environment into the intent unchanged but puts playerID under
        // the extra key universalId, which the next assertions check.
        engine.binaryMessenger.callFromDart("upr_unity", MethodCall("launchUnityMinions", args), result)
        val minions = shadowOf(host).nextStartedActivity
        assertEquals(UnityActivity::class.java.name, minions.component!!.className)
        assertEquals("Staging", minions.getStringExtra("environment"))
        assertEquals("P-1", minions.getStringExtra("universalId"))

        // launchUnity takes no arguments and starts PluginUnityActivity instead. Both launches
        // report success, which makes launched equal 2.
        engine.binaryMessenger.callFromDart("upr_unity", MethodCall("launchUnity", null), result)
        assertEquals(PluginUnityActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertEquals(2, launched)
        assertFalse(notImplemented)
        // A method name the plugin does not handle goes to notImplemented, not to error.
        engine.binaryMessenger.callFromDart("upr_unity", MethodCall("other", null), result)
        assertTrue(notImplemented)
    }

    @Test
    fun startSendsInitialLoadAndBackQuits() {
        // setup() runs the activity through create, start and resume, and that sends the initial
        // load.
        val controller = Robolectric.buildActivity(UnityActivity::class.java,
            unityIntent { putExtra("environment", "Staging"); putExtra("universalId", "P-1") }).setup()
        val activity = controller.get()
        // single() fails if the start sent anything other than the one INITIAL_LOAD message.
        val initial = sent().single()
        assertEquals("INITIAL_LOAD", initial.type)
        // The payload is a JSON string nested inside the message, so it is parsed a second time to
        // reach sceneName, universalId and playhubConfig.
        val load = com.google.gson.JsonParser.parseString(initial.payload).asJsonObject
        assertEquals("P331", load["sceneName"].asString)
        assertEquals("P-1", load["universalId"].asString)
        // The Staging environment extra picks this base URL from the IPB section of playhubConfig.
        assertEquals("http://localhost:8080/staging/ipb",
            load["playhubConfig"].asJsonObject["ipb"].asJsonObject["IPB_BASE_URL"].asString)

        val player = player(activity)
        // Pressing back quits the player and also finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(player.quit)
        assertTrue(activity.isFinishing)
        // leaving with no NFC session ran stops none
        controller.pause().stop().destroy()
        // Advancing the main looper by a second runs any delayed work queued during teardown
        // before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun unityMessagesTakeTheirBranches() {
        // currentIDs and resetData are the extras that later become the SYNC_WITH_HOST payload.
        val activity = Robolectric.buildActivity(UnityActivity::class.java,
            unityIntent { putExtra("currentIDs", arrayOf("P-1", "P-2")); putExtra("resetData", true) }).setup().get()
        // Clears the INITIAL_LOAD sent during setup, so sent().single() below sees only the reply
        // to ON_GAME_LOADED.
        UnityPlayer.sentMessages.clear()

        // UnityListener hands the message to the main looper, and idling runs the handler before
        // the test checks for its effects.
        fun fromUnity(message: UnityMessage) {
            UnityListener.onMessage(message.toJson())
            shadowOf(Looper.getMainLooper()).idle()
        }
        fromUnity(UnityMessage("ON_GAME_LOADED"))
        val sync = sent().single()
        assertEquals("SYNC_WITH_HOST", sync.type)
        // The payload carries the string array and the boolean in the same order as the intent
        // extras.
        assertEquals("""{"playerIDs":["P-1","P-2"],"resetData":true}""", sync.payload)

        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The analytics and default branches only print, so stdout is captured with autoflush to
        // read what they wrote.
        System.setOut(PrintStream(out, true))
        try {
            fromUnity(UnityMessage("ANALYTIC_EVENT", """{"eventType":"page_view"}"""))
            fromUnity(UnityMessage("SOMETHING_ELSE"))
        } finally {
            // Restoring stdout in finally keeps a failing handler from leaving output redirected
            // for later tests.
            System.setOut(stdout)
        }
        // page_view chooses the page-view branch, and an unknown type falls to the default branch.
        // Each prints one line, in the order the messages were sent.
        assertEquals(listOf("Handle PAGE VIEW events", "Handle default unityMessage"), out.toString().trim().lines())

        // Each type gets a new activity, because quitting ends that activity's player.
        for (type in listOf("QUIT_UNITY", "OPEN_SETTINGS")) {
            val unity = Robolectric.buildActivity(UnityActivity::class.java, unityIntent()).setup().get()
            val player = player(unity)
            fromUnity(UnityMessage(type))
            assertTrue(player.quit)
            // Besides quitting the player, both types remove the UnityFragment from the activity.
            assertFalse(unity.supportFragmentManager.fragments.any { it is UnityFragment })
        }
    }

    @Test
    fun quitGameOrLeavingQuitsThePluginActivitysPlayer() {
        // PluginUnityActivity uses its player directly as the content view, not inside
        // unity_frame_layout.
        fun player(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as UnityPlayer
        val activity = Robolectric.setupActivity(PluginUnityActivity::class.java)
        // The static utility reaches the current PluginUnityActivity without the test holding a
        // reference to it.
        UprUnityPluginUtilities.unityMessage("QUIT_GAME")
        assertTrue(player(activity).quit)
        assertTrue(activity.isFinishing)

        val left = Robolectric.buildActivity(PluginUnityActivity::class.java).setup()
        val player = player(left.get())
        // Back press alone leaves the player running, and only destroy quits it.
        left.get().onBackPressed()
        assertFalse(player.quit)
        left.pause().stop().destroy()
        assertTrue(player.quit)
    }

    @Test
    fun fragmentQueuesMessagesUntilItsViewExists() {
        // The fragment is not attached, so it has no view and no player yet.
        val fragment = UnityFragment()
        fragment.openScene("Arena")
        fragment.sendUniversalID("P-9")
        // Before a view exists, openScene and sendUniversalID are queued and nothing is sent.
        assertTrue(UnityPlayer.sentMessages.isEmpty())

        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = controller.get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // After the view exists, queued messages go out first in call order, and a new message is
        // sent directly after them. LATER has no payload, so it decodes as null.
        fragment.sendMessage(NativeMessage("LATER"))
        assertEquals(listOf("OPEN_SCENE" to "Arena", "RECEIVE_UNIVERSAL_ID" to "P-9", "LATER" to null),
            sent().map { it.type to it.payload })

        val first = host.findViewById<FrameLayout>(R.id.unity_frame_layout).getChildAt(0) as UnityPlayer
        // a view made again replaces its player
        host.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        host.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val player = host.findViewById<FrameLayout>(R.id.unity_frame_layout).getChildAt(0) as UnityPlayer
        assertTrue(first.quit)
        assertFalse(player.quit)
        // The activity's pause and resume reach the fragment's current player.
        controller.pause()
        assertTrue(player.paused)
        controller.resume()
        assertFalse(player.paused)
        // Destroying the host quits the player that the recreated view holds.
        controller.pause().stop().destroy()
        assertTrue(player.quit)
    }
}
