// Plain stand-in of the not-served Adobe mobile SDK: the Edge Identity extension, as the handle it is registered by.
package com.adobe.marketing.mobile.edge.identity;

public final class Identity {
    public static final Class<?> EXTENSION = Identity.class;
}
