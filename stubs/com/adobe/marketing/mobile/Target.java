// Plain stand-in of the not-served Adobe mobile SDK: the Target extension, as the handle it is registered by.
package com.adobe.marketing.mobile;

public final class Target {
    public static final Class<?> EXTENSION = Target.class;
}
