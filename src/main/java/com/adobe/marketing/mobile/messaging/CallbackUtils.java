package com.adobe.marketing.mobile.messaging;

import com.adobe.marketing.mobile.AdobeCallback;

final class CallbackUtils {
    private CallbackUtils() {
    }

    /**
     * Completes a callback that carries no result by calling it with null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void complete(final AdobeCallback callback) {
        callback.call(null);
    }
}
