// Plain stand-in of the not-served Adobe mobile SDK (core): a callback that is handed one value.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
