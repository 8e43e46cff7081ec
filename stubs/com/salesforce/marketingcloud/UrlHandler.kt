// Small working replacement of the not-served Salesforce Marketing Cloud SDK: the app's handler of the URLs
// that the SDK opens; a null answer means the app has handled the URL itself.
package com.salesforce.marketingcloud

import android.app.PendingIntent
import android.content.Context

interface UrlHandler {
    fun handleUrl(context: Context, url: String, urlSource: String): PendingIntent?
}
