// Plain stand-in of the not-served Adobe mobile SDK core (an analytics/marketing service): records what the
// app gives it (application, wrapper type, log level, extensions, app id, start) and calls back; no network.
package com.adobe.marketing.mobile;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;

public final class MobileCore {
    private static Application application;
    private static WrapperType wrapperType = WrapperType.NONE;
    private static LogLevel logLevel = LogLevel.ERROR;
    private static final List<Class<?>> extensions = new ArrayList<>();
    private static String appId;
    private static boolean started;

    private MobileCore() {}

    public static void setApplication(Application app) { application = app; }

    public static Application getApplication() { return application; }

    public static void setWrapperType(WrapperType type) { wrapperType = type; }

    public static WrapperType getWrapperType() { return wrapperType; }

    public static void setLogLevel(LogLevel level) { logLevel = level; }

    public static LogLevel getLogLevel() { return logLevel; }

    /** Registers each extension once, then calls back. */
    public static void registerExtensions(List<Class<?>> list, AdobeCallback<?> completion) {
        for (Class<?> extension : list) if (!extensions.contains(extension)) extensions.add(extension);
        if (completion != null) completion.call(null);
    }

    public static List<Class<?>> getRegisteredExtensions() { return new ArrayList<>(extensions); }

    public static void configureWithAppId(String id) { appId = id; }

    public static String getAppId() { return appId; }

    public static void start(AdobeCallback<?> completion) {
        started = true;
        if (completion != null) completion.call(null);
    }

    public static boolean isStarted() { return started; }
}
