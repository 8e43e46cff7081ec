package com.adobe.marketing.mobile.messaging

import com.adobe.marketing.mobile.c_2

internal class MessagingErrorCode internal constructor(name: String, errorCode: Int) : c_2(name, errorCode) {
    companion object {
        /**
         * JvmField exposes this to Java callers as a plain static field, not through a getter.
         */
        @JvmField
        val GENERAL_INVALID_REQUEST: c_2 = MessagingErrorCode(
            "general.invalid.request",
            6
        )
    }
}
