package sfmc

import android.net.Uri
import com.salesforce.marketingcloud.notifications.NotificationMessage

/**
 * Turns a push notification's message into the maps sent to Dart.
 */
object SfmcMessageMapper {
    fun toMap(message: NotificationMessage): Map<String, Any?> = mapOf(
        "id" to message.id(),
        "title" to message.title(),
        "alert" to message.alert(),
        "url" to message.url(),
        "customKeys" to message.customKeys()
    )

    /** The tapped message with the URI that was opened for it, null when none was resolved. */
    fun toPayload(message: NotificationMessage, uri: Uri?): Map<String, Any?> =
        mapOf("message" to toMap(message), "uri" to uri?.toString())
}
