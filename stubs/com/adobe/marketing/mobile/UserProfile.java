// Plain stand-in of the not-served Adobe mobile SDK: the UserProfile extension, as the handle it is registered by.
package com.adobe.marketing.mobile;

public final class UserProfile {
    public static final Class<?> EXTENSION = UserProfile.class;
}
