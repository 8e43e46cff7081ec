// Small working replacement of the not-served Salesforce Marketing Cloud SDK: how the app's notifications
// look and what tapping them launches.
package com.salesforce.marketingcloud.notifications

import android.app.PendingIntent
import android.content.Context

class NotificationCustomizationOptions private constructor(
    val smallIconResId: Int,
    val launchIntentProvider: (Context, NotificationMessage) -> PendingIntent?,
    val channelIdProvider: (Context, NotificationMessage) -> String
) {
    companion object {
        fun create(
            smallIconResId: Int,
            launchIntentProvider: (Context, NotificationMessage) -> PendingIntent?,
            channelIdProvider: (Context, NotificationMessage) -> String
        ) = NotificationCustomizationOptions(smallIconResId, launchIntentProvider, channelIdProvider)
    }
}
