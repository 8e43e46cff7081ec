// Small working replacement of the not-served Salesforce Marketing Cloud SDK, no network: the push module's
// configuration, as the app builds it.
package com.salesforce.marketingcloud

import android.content.Context
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import org.json.JSONObject

class MarketingCloudConfig private constructor(b: Builder) {
    val applicationId = b.applicationId
    val accessToken = b.accessToken
    val mid = b.mid
    val marketingCloudServerUrl = b.serverUrl
    val delayRegistrationUntilContactKeyIsSet = b.delayRegistration
    val analyticsEnabled = b.analyticsEnabled
    val inboxEnabled = b.inboxEnabled
    val urlHandler = b.urlHandler
    val notificationCustomizationOptions = b.notificationOptions

    /** The settings, the access token left out. */
    internal fun toJson(): JSONObject = JSONObject().put("applicationId", applicationId).put("mid", mid)
        .put("marketingCloudServerUrl", marketingCloudServerUrl)
        .put("delayRegistrationUntilContactKeyIsSet", delayRegistrationUntilContactKeyIsSet)
        .put("analyticsEnabled", analyticsEnabled).put("inboxEnabled", inboxEnabled)
        .put("urlHandler", urlHandler != null).put("notificationCustomizationOptions", notificationCustomizationOptions != null)

    class Builder internal constructor() {
        internal var applicationId = ""
        internal var accessToken = ""
        internal var mid = ""
        internal var serverUrl = ""
        internal var delayRegistration = false
        internal var analyticsEnabled = false
        internal var inboxEnabled = false
        internal var urlHandler: UrlHandler? = null
        internal var notificationOptions: NotificationCustomizationOptions? = null

        fun setApplicationId(value: String) = apply { applicationId = value }
        fun setAccessToken(value: String) = apply { accessToken = value }
        fun setMid(value: String) = apply { mid = value }
        fun setMarketingCloudServerUrl(value: String) = apply { serverUrl = value }
        fun setDelayRegistrationUntilContactKeyIsSet(value: Boolean) = apply { delayRegistration = value }
        fun setAnalyticsEnabled(value: Boolean) = apply { analyticsEnabled = value }
        fun setInboxEnabled(value: Boolean) = apply { inboxEnabled = value }
        fun setUrlHandler(value: UrlHandler) = apply { urlHandler = value }
        fun setNotificationCustomizationOptions(value: NotificationCustomizationOptions) =
            apply { notificationOptions = value }

        // The context is ignored and nothing is checked, so empty ids, token and server URL are
        // accepted. The Salesforce SDK's builder instead checks its required settings when it
        // builds.
        fun build(context: Context) = MarketingCloudConfig(this)
    }

    companion object {
        fun builder() = Builder()
    }
}
