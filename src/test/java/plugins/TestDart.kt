/*
 * Each call from a plug-in to Dart is appended to calls as (method, arguments) and answered with
 * success(null). call() sends a method as if from Dart and captures whichever reply the plug-in
 * gives.
 */
package plugins

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the Dart side: attaches plug-ins to a stand-in engine, answers their calls and records them. */
class TestDart(vararg plugins: FlutterPlugin) {
    val engine = FlutterEngine(RuntimeEnvironment.getApplication())
    val calls = mutableListOf<Pair<String, Any?>>()

    init {
        // Cleared so that no engine cached earlier in the same process is found by the plug-ins.
        FlutterEngineCache.getInstance().clear()
        engine.binaryMessenger.setDartSide { _, call, result ->
            calls += call.method to call.arguments
            // The result is null when the plug-in sent without a reply callback.
            result?.success(null)
        }
        plugins.forEach { engine.plugins.add(it) }
    }

    /** The reply: its value, "error:<code>", "notImplemented" or "no reply". */
    fun call(channel: String, method: String, args: Any? = null): Any? {
        // Stays "no reply" if no reply arrives before the looper goes idle.
        var reply: Any? = "no reply"
        engine.binaryMessenger.callFromDart(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error:$errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        // Replies that the plug-in posts to the main looper are delivered here, before the return.
        idle()
        return reply
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
