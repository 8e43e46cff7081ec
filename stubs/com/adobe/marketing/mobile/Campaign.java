// Plain stand-in of the not-served Adobe mobile SDK: the Campaign extension, as the handle it is registered by.
package com.adobe.marketing.mobile;

public final class Campaign {
    public static final Class<?> EXTENSION = Campaign.class;
}
