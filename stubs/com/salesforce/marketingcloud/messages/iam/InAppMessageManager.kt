// Small working replacement of the not-served Salesforce Marketing Cloud SDK: keeps the in-app messages and
// shows them through the app's listener. Nothing renders a message here, so a shown message is closed at
// once, through its button (the app's UrlHandler) when it has a URL.
package com.salesforce.marketingcloud.messages.iam

import android.content.Context
import android.graphics.Typeface
import com.salesforce.marketingcloud.UrlHandler
import org.json.JSONArray
import org.json.JSONObject

class InAppMessageManager internal constructor(private val context: Context, private val urlHandler: UrlHandler?) {
    interface EventListener {
        fun shouldShowMessage(message: InAppMessage): Boolean

        fun didShowMessage(message: InAppMessage)

        fun didCloseMessage(message: InAppMessage)
    }

    private val messages = mutableListOf<InAppMessage>()
    private var listener: EventListener? = null
    private var typeface: Typeface? = null

    fun setInAppMessageListener(eventListener: EventListener?) { listener = eventListener }

    fun setTypeface(font: Typeface?) { typeface = font }

    fun showMessage(messageId: String) { messages.find { it.id() == messageId }?.let { display(it) } }

    internal fun receive(message: InAppMessage) {
        messages.add(message)
        display(message)
    }

    private fun display(message: InAppMessage) {
        if (listener?.shouldShowMessage(message) == false) return
        listener?.didShowMessage(message)
        message.url()?.let { urlHandler?.handleUrl(context, it, "action")?.send() }
        listener?.didCloseMessage(message)
    }

    internal fun state(): JSONObject = JSONObject().put("messages", JSONArray(messages.map { it.id() }))
        .put("listenerSet", listener != null).put("typefaceSet", typeface != null)
}
