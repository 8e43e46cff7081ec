// Plain stand-in of the not-served Adobe mobile SDK: how much the SDK logs.
package com.adobe.marketing.mobile;

public enum LogLevel { ERROR, VERBOSE }
