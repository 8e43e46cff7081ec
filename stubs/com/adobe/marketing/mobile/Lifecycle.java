// Plain stand-in of the not-served Adobe mobile SDK: the Lifecycle extension, as the handle it is registered by.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    public static final Class<?> EXTENSION = Lifecycle.class;
}
