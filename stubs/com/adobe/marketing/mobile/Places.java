// Plain stand-in of the not-served Adobe mobile SDK: the Places extension, as the handle it is registered by.
package com.adobe.marketing.mobile;

public final class Places {
    public static final Class<?> EXTENSION = Places.class;
}
