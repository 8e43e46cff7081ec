package com.example.sfmc_plugin

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import sfmc.SfmcMessageMapper
import java.util.Random

/**
 * SfmcPushTapReceiver - A BroadcastReceiver that handles push notification tap events.
 *
 * This receiver opens the tapped notification's URI through the SDK's analytics redirect and
 * forwards the tap to the Flutter layer through the MethodChannel of [SfmcPlugin].
 */
internal class SfmcPushTapReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Log.v(TAG, "onReceive: context=$context, intent=$intent")

        // Validate the action matches what we expect
        val expectedAction = context.packageName + ".ACTION_PUSH_TAP"
        // SfmcPluginBase builds the same package-scoped action, so the two strings must stay in
        // step. A null intent also fails this check.
        if (intent?.action != expectedAction) {
            Log.w(TAG, "Unexpected action received: ${intent?.action}")
            return
        }

        // Extract data from the intent
        val notificationMessage = intent.getParcelableExtra<NotificationMessage>("notificationMessage")
        // May be null when no URL was resolved for the push. The VIEW intent is then built with no
        // data URI.
        val uri = intent.getParcelableExtra<Uri>("uri")

        // Without the message there is nothing to track or forward, so the tap is dropped.
        if (notificationMessage == null) {
            Log.w(TAG, "Missing NotificationMessage in intent")
            return
        }

        // Create PendingIntent for analytics tracking
        val pendingIntent = NotificationManager.redirectIntentForAnalytics(
            context,
            PendingIntent.getActivity(
                context,
                Random().nextInt(),
                Intent(Intent.ACTION_VIEW, uri),
                PendingIntent.FLAG_IMMUTABLE
            ),
            notificationMessage,
            true
        )

        // A cancelled PendingIntent is only logged, and the tap still goes on to Flutter below.
        try {
            pendingIntent.send()

            val messageMap = SfmcMessageMapper.toMap(notificationMessage)
            Log.v(TAG, "Launching sfmc intent with URI: $uri and message: $messageMap")
        } catch (e: PendingIntent.CanceledException) {
            Log.e(TAG, "Failed to send sfmc PendingIntent", e)
        }

        // The tap is already tracked and opened by this point. Without a plugin instance, only the
        // Flutter notification is skipped.
        val plugin = SfmcPlugin.getInstance()
        if (plugin == null) {
            Log.w(TAG, "SfmcPlugin not found in FlutterEngine plugins")
            return
        }
        val payload = SfmcMessageMapper.toPayload(notificationMessage, uri)
        // Sends push tap data to Flutter through the MethodChannel
        Handler(Looper.getMainLooper()).post {
            plugin.channel.invokeMethod("pushTap", payload)
            Log.v(TAG, "pushTap sent to Dart: $payload")
        }
    }

    companion object {
        private const val TAG = "SfmcPlugin|Tag"
    }
}
