// Small working replacement of the not-served Salesforce Marketing Cloud SDK: a push notification's message.
package com.salesforce.marketingcloud.notifications

import android.os.Parcel
import android.os.Parcelable

/**
 * Only id, title, alert, URL and custom keys are kept; the SDK's message also carries others, such
 * as sound and media URL.
 */
class NotificationMessage(
    private val id: String,
    private val title: String?,
    private val alert: String,
    private val url: String?,
    private val customKeys: Map<String, String>
) : Parcelable {
    fun id() = id

    fun title() = title

    fun alert() = alert

    fun url() = url

    fun customKeys() = customKeys

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(id, title, alert, url).forEach { dest.writeString(it) }
        dest.writeInt(customKeys.size)
        customKeys.forEach { (key, value) -> dest.writeString(key); dest.writeString(value) }
    }

    override fun toString() = "NotificationMessage(id=$id, title=$title, alert=$alert, url=$url, customKeys=$customKeys)"

    companion object CREATOR : Parcelable.Creator<NotificationMessage> {
        override fun createFromParcel(source: Parcel) = NotificationMessage(
            source.readString()!!, source.readString(), source.readString()!!, source.readString(),
            (0 until source.readInt()).associate { source.readString()!! to source.readString()!! })

        override fun newArray(size: Int) = arrayOfNulls<NotificationMessage>(size)
    }
}
