/*
 * Bridges a Flutter method channel named upr_unity to Android activity launches.
 * onAttachedToEngine keeps the application context and registers this object as the call handler.
 * The ActivityAware callbacks track the current host activity, and onMethodCall uses that activity
 * to start either PluginUnityActivity or UnityActivity. onAttachedToActivity must run before any
 * launch call arrives, or reading the lateinit activity throws.
 */
package com.talbeza.upr_unity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.talbeza.upr_unity.minions.UnityActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class UprUnityPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Assigned only on attach and reattach; the detach callbacks leave the last activity in place.
     */
    private lateinit var activity: Activity

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "upr_unity")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // "launchUnity" and "launchUnityMinions" start activities and reply once started; any other
        // method is reported as not implemented.
        if (call.method == "launchUnity") {
            val unityIntent = Intent(activity, PluginUnityActivity::class.java)
            unityIntent.apply {
                // Assigning flags replaces any existing ones, so an already running instance in
                // the task is brought forward instead of a new one being stacked.
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            activity.startActivityForResult(unityIntent, 1)
            // Replies null as soon as the launch is requested, without waiting for the started
            // activity's result.
            result.success(null)
        } else if (call.method == "launchUnityMinions") {
            val unityIntent = Intent(activity, UnityActivity::class.java)
            unityIntent.apply {
                flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            // Either argument may be absent, and then null is put as the extra.
            val environment = call.argument<String>("environment")
            val universalId = call.argument<String>("playerID")
            unityIntent.putExtra("environment", environment)
            unityIntent.putExtra("universalId", universalId)
            activity.startActivityForResult(unityIntent, 1)
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only unregisters the handler; the channel, context and activity fields keep their
        // values.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // no-op
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The activity recreated after the change launches from now on.
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        // no-op
    }
}
