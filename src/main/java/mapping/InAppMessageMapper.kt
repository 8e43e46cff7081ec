package mapping

import com.salesforce.marketingcloud.messages.iam.InAppMessage

/**
 * Turns an in-app message into the map sent to Dart; absent fields are left out.
 */
object InAppMessageMapper {
    fun toMap(message: InAppMessage): Map<String, Any> = buildMap {
        put("id", message.id())
        message.title()?.let { put("title", it) }
        message.url()?.let { put("url", it) }
    }
}
