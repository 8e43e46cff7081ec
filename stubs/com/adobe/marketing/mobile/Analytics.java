// Plain stand-in of the not-served Adobe mobile SDK: the Analytics extension, as the handle it is registered by.
package com.adobe.marketing.mobile;

public final class Analytics {
    public static final Class<?> EXTENSION = Analytics.class;
}
