// Plain stand-in of the not-served Adobe mobile SDK: the cross-platform wrapper an app is built with.
package com.adobe.marketing.mobile;

public enum WrapperType { NONE, FLUTTER }
