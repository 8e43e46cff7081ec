// Small working replacement of the not-served Salesforce Marketing Cloud SDK: an in-app message.
package com.salesforce.marketingcloud.messages.iam

class InAppMessage(private val id: String, private val title: String?, private val url: String?) {
    fun id() = id

    fun title() = title

    /** The URL of the message's button, if it has one. */
    fun url() = url

    override fun toString() = "InAppMessage(id=$id, title=$title, url=$url)"
}
