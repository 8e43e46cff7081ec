/*
 * Runs the plug-ins as a JUnit test under Robolectric and drives them from the command line. main
 * passes its arguments to HostRun through a system property as a JSON array. HostRun builds a
 * Flutter engine whose Dart side only prints what it receives, adds the plug-ins, and attaches
 * them to a Robolectric activity. It then consumes the arguments from the front: either one `tap`,
 * or a triple of channel, method and JSON arguments that is sent as a call from Dart. It prints
 * each reply, any activity started, and finally the state of the mobile core SDK.
 */
package example

import android.app.NotificationManager
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.adobe.marketing.mobile.MobileCore
import app.analytics.adobe.AdobeAnalyticsPlugin
import app.udx.facecapture.UdxNecPlugin
import com.example.sfmc_plugin.SfmcPlugin
import com.example.sfmc_plugin.SfmcPluginBase
import com.talbeza.upr_unity.UprUnityPlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.system.exitProcess

/**
 * Example host: plays the Flutter engine and the Dart side for the four plug-ins under Robolectric.
 * Arguments: calls as `<channel> <method> <json arguments or null>`, and `tap` to tap the last
 * notification posted. A call on "<view type>/<id>" first creates that platform view.
 */
object ExampleHost {
    @JvmStatic
    fun main(args: Array<String>) {
        // Both properties are set before runClasses, so the Robolectric runner and HostRun can
        // read them.
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        // The runner creates HostRun itself and cannot pass constructor arguments, so the
        // arguments travel as JSON text; HostRun reads them back with "[]" as the default.
        System.setProperty("example.args", JSONArray(args.toList()).toString())
        // Failures are printed as stack traces, and the exit code below reflects whether the run
        // succeeded.
        val result = JUnitCore.runClasses(HostRun::class.java)
        result.failures.forEach { println(it.trace) }
        // Robolectric leaves threads running, so the host ends the process itself.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The host app's application, giving the SFMC settings. */
class HostApp : SfmcPluginBase() {
    override fun getApplicationId() = "example-app-id"
    override fun getAccessToken() = "example-access-token"
    override fun getServerUrl() = "https://mc.example.invalid/"
    override fun getMid() = "example-mid"
    override fun getAppLinkBaseUrl() = "https://app.example.invalid"
}

/**
 * With this config, RuntimeEnvironment.getApplication returns a HostApp, so the plug-in base class
 * gets its settings from HostApp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class HostRun {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val engine = FlutterEngine(app)
        // Each message sent to Dart is printed, and only the handshake method is answered; every
        // other message gets no reply, and result may be null.
        engine.binaryMessenger.setDartSide { channel, call, result ->
            println("to Dart on $channel: ${call.method} ${show(call.arguments)}")
            if (call.method == "flutter_engine_handshake") result?.success(null)
        }
        // The plug-ins are added before attachToActivity so that each one also receives the
        // activity.
        listOf(AdobeAnalyticsPlugin(), SfmcPlugin(), UprUnityPlugin(), UdxNecPlugin()).forEach { engine.plugins.add(it) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A plain FrameLayout set as the content view plays the role of the Flutter view: platform
        // views are added to it and attached to it.
        val flutterView = FrameLayout(activity).also { activity.setContentView(it) }
        engine.plugins.attachToActivity(activity)
        val views = mutableSetOf<String>()

        // Reads the arguments back as a mutable list, which the loop consumes from the front until
        // it is empty.
        val args = JSONArray(System.getProperty("example.args", "[]")).let { a -> MutableList(a.length()) { a.getString(it) } }
        while (args.isNotEmpty()) {
            if (args[0] == "tap") {
                args.removeAt(0)
                // Only the most recently posted notification is tapped. The line prints its title
                // extra, or "no notification" when none has been posted, and sends its content
                // intent if it has one.
                val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.lastOrNull()
                println("tap: ${notification?.extras?.getString("android.title") ?: "no notification"}")
                notification?.contentIntent?.send()
            } else {
                // A call takes three arguments, and removeAt throws when fewer are left, which
                // ends the run as a test failure.
                val (channel, method, json) = List(3) { args.removeAt(0) }
                // The text before the slash names the view type. For "v/7", the factory for "v"
                // creates view id 7, but only the first time that channel is seen, thanks to the
                // views set. toInt throws if the text after the slash is not a number.
                val factory = engine.platformViewRegistry.getFactory(channel.substringBefore('/'))
                if (factory != null && views.add(channel)) {
                    val view = factory.create(activity, channel.substringAfter('/').toInt(), null)
                    flutterView.addView(view.view)
                    view.onFlutterViewAttached(flutterView)
                }
                val reply = Reply("$channel $method")
                // JSONTokener turns the literal null into JSONObject.NULL and objects and arrays
                // into org.json types; plain converts these before the call.
                engine.binaryMessenger.callFromDart(channel, MethodCall(method, plain(JSONTokener(json).nextValue())), reply)
                // Runs the tasks posted to the main looper so that replies posted there arrive
                // before answered is checked.
                shadowOf(Looper.getMainLooper()).idle()
                if (!reply.answered) println("${reply.call}: no reply")
            }
            // The looper is idled again for taps as well, so that an activity started by a content
            // intent or by a call shows up below.
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivityForResult?.let { println("started activity: ${it.intent} ${it.intent.extras?.let { e -> e.keySet().associateWith(e::get) }}") }
        }
        println("Adobe SDK: app id ${MobileCore.getAppId()}, wrapper ${MobileCore.getWrapperType()}, log level ${MobileCore.getLogLevel()}, " +
            "extensions ${MobileCore.getRegisteredExtensions().map { it.simpleName }}, started ${MobileCore.isStarted()}")
    }

    /**
     * Records whether success, error or notImplemented ran, and prints the outcome labelled with
     * "<channel> <method>".
     */
    private class Reply(val call: String) : MethodChannel.Result {
        var answered = false
        override fun success(result: Any?) = answer("success ${show(result)}")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = answer("error $errorCode: $errorMessage")
        override fun notImplemented() = answer("notImplemented")
        private fun answer(text: String) { answered = true; println("$call: $text") }
    }

    private companion object {
        /**
         * Recursively turns org.json values into Kotlin maps, lists and nulls. For example,
         * {"a":[1,null]} becomes mapOf("a" to listOf(1, null)).
         */
        fun plain(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
            is JSONArray -> List(value.length()) { plain(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }

        /**
         * Maps and lists are printed as JSON text through JSONObject.wrap. Any other value uses
         * toString, so null prints as "null".
         */
        fun show(value: Any?): String = if (value is Map<*, *> || value is List<*>) JSONObject.wrap(value).toString() else value.toString()
    }
}
