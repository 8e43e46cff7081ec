// Plain stand-in of the not-served Adobe mobile SDK: the Assurance extension, as the handle it is registered by.
package com.adobe.marketing.mobile;

public final class Assurance {
    public static final Class<?> EXTENSION = Assurance.class;
}
