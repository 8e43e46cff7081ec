// Small working replacement of the not-served Salesforce Marketing Cloud SDK (its push module), no network:
// keeps the contact key, profile attributes, tags, push token and enabled flag, inbox messages with their
// read/deleted state, in-app messages, the configuration it was given, and answers from that state.
// Messages come in only through PushMessageManager.handleMessage, whose data this replacement reads as:
// "type" ("inapp", "inbox" or none for a plain push), "id", "title", "alert", "url"; other keys are custom keys.
package com.salesforce.marketingcloud

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.salesforce.marketingcloud.messages.iam.InAppMessage
import com.salesforce.marketingcloud.messages.iam.InAppMessageManager
import com.salesforce.marketingcloud.notifications.NotificationManager
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class MarketingCloudSdk internal constructor(internal val context: Context, internal val config: MarketingCloudConfig) {
    val moduleIdentity = ModuleIdentity()
    val registrationManager = RegistrationManager()
    val pushMessageManager = PushMessageManager(this)
    val inboxMessageManager = InboxMessageManager()
    val inAppMessageManager = InAppMessageManager(context, config.urlHandler)
    internal val openedMessages = mutableListOf<String>()

    internal fun state(initStatus: Int): JSONObject = JSONObject()
        .put("initConfig", config.toJson())
        .put("initStatus", JSONObject().put("status", initStatus))
        .put("PushMessageManager", pushMessageManager.state())
        .put("RegistrationManager", JSONObject().put("contactKey", moduleIdentity.profileId ?: JSONObject.NULL)
            .put("attributes", JSONObject(registrationManager.attributes as Map<*, *>))
            .put("tags", JSONArray(registrationManager.tags)))
        .put("InAppMessageManager", inAppMessageManager.state())
        .put("InboxMessageManager", inboxMessageManager.state())
        .put("Event", JSONObject().put("notificationOpened", JSONArray(openedMessages)))

    companion object {
        /** Hands over the push module once the SDK is configured. */
        fun requestSdk(callback: (MarketingCloudSdk) -> Unit) = SFMCSdk.requestSdk { it.mp(callback) }
    }
}

class ModuleIdentity {
    var profileId: String? = null
        internal set
}

class RegistrationManager {
    internal val attributes = linkedMapOf<String, String>()
    internal val tags = linkedSetOf<String>()

    fun edit() = Editor()

    /** Tag changes take effect on commit. */
    inner class Editor {
        private val edited = LinkedHashSet(tags)

        fun addTags(vararg add: String) = apply { edited.addAll(add) }

        fun removeTags(vararg remove: String) = apply { edited.removeAll(remove.toSet()) }

        fun commit(): Boolean {
            tags.clear()
            tags.addAll(edited)
            return true
        }
    }
}

class PushMessageManager internal constructor(private val sdk: MarketingCloudSdk) {
    private var enabled = true
    private var token: String? = null
    private var handled = 0

    fun enablePush() { enabled = true }

    fun disablePush() { enabled = false }

    fun setPushToken(pushToken: String) { token = pushToken }

    /** A plain push is shown as a notification while push is enabled; see the top of this file. */
    fun handleMessage(message: RemoteMessage): Boolean {
        val data = message.data
        val id = data["id"] ?: UUID.randomUUID().toString()
        handled++
        if (data["type"] == "inapp") {
            sdk.inAppMessageManager.receive(InAppMessage(id, data["title"], data["url"]))
            return true
        }
        val custom = data.filterKeys { it !in listOf("type", "id", "title", "alert", "url") }
        val notification = NotificationMessage(id, data["title"], data["alert"] ?: "", data["url"], custom)
        if (data["type"] == "inbox" && sdk.config.inboxEnabled) sdk.inboxMessageManager.add(id)
        if (enabled) NotificationManager.show(sdk.context, sdk.config.notificationCustomizationOptions, notification)
        return true
    }

    internal fun state(): JSONObject = JSONObject().put("pushEnabled", enabled)
        .put("pushToken", token ?: JSONObject.NULL).put("handledMessages", handled)
}

class InboxMessageManager internal constructor() {
    private class Entry(var read: Boolean = false, var deleted: Boolean = false)

    private val messages = linkedMapOf<String, Entry>()

    val unreadMessageCount: Int
        get() = messages.values.count { !it.read && !it.deleted }

    fun deleteMessage(messageId: String) { messages[messageId]?.deleted = true }

    internal fun add(messageId: String) { messages[messageId] = Entry() }

    internal fun markRead(messageId: String) { messages[messageId]?.read = true }

    internal fun state(): JSONObject = JSONObject().put("unreadCount", unreadMessageCount).put("messages",
        JSONArray(messages.map { (id, e) -> JSONObject().put("id", id).put("read", e.read).put("deleted", e.deleted) }))
}
