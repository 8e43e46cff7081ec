// Small working replacement of the not-served Salesforce Marketing Cloud SDK: posts push notifications with
// the app's options and records their opens (the analytics events it would send).
package com.salesforce.marketingcloud.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import com.salesforce.marketingcloud.MarketingCloudSdk
import android.app.NotificationManager as SystemNotificationManager

object NotificationManager {
    /** Records the open of the message and hands back the intent that opens it. */
    fun redirectIntentForAnalytics(
        context: Context, pendingIntent: PendingIntent, message: NotificationMessage, autoCancel: Boolean
    ): PendingIntent {
        MarketingCloudSdk.requestSdk { sdk ->
            sdk.openedMessages.add(message.id())
            sdk.inboxMessageManager.markRead(message.id())
        }
        if (autoCancel) context.getSystemService(SystemNotificationManager::class.java).cancel(message.id().hashCode())
        return pendingIntent
    }

    internal fun show(context: Context, options: NotificationCustomizationOptions?, message: NotificationMessage) {
        val system = context.getSystemService(SystemNotificationManager::class.java)
        val channelId = options?.channelIdProvider?.invoke(context, message) ?: "default"
        system.createNotificationChannel(NotificationChannel(channelId, channelId, SystemNotificationManager.IMPORTANCE_DEFAULT))
        val notification = Notification.Builder(context, channelId)
            .setSmallIcon(options?.smallIconResId ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(message.title()).setContentText(message.alert())
            .setContentIntent(options?.launchIntentProvider?.invoke(context, message)).setAutoCancel(true).build()
        system.notify(message.id().hashCode(), notification)
    }
}
