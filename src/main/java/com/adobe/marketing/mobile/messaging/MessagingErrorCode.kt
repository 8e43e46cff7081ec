/*
 * Extends AdobeError with Messaging error codes; @JvmField exposes GENERAL_INVALID_REQUEST to Java
 * as a static field.
 */
package com.adobe.marketing.mobile.messaging

import com.adobe.marketing.mobile.AdobeError

internal class MessagingErrorCode internal constructor(name: String, errorCode: Int) : AdobeError(name, errorCode) {
    companion object {
        @JvmField
        val GENERAL_INVALID_REQUEST: AdobeError = MessagingErrorCode(
            "general.invalid.request",
            6
        )
    }
}
