// Plain stand-in of the not-served Adobe mobile SDK (core): an error with a name and a code.
package com.adobe.marketing.mobile;

public class AdobeError {
    private final String errorName;
    private final int errorCode;

    protected AdobeError(final String errorName, final int errorCode) {
        this.errorName = errorName;
        this.errorCode = errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
