// Stand-in for the Flutter embedding (the engine is not served): only the asset lookup the plug-ins call.
package io.flutter;

public final class FlutterInjector {
    private static final FlutterInjector INSTANCE = new FlutterInjector();
    private final FlutterLoader flutterLoader = new FlutterLoader();

    public static FlutterInjector instance() { return INSTANCE; }

    public FlutterLoader flutterLoader() { return flutterLoader; }

    /** Maps a Dart package's asset to its path in the app's assets. */
    public static final class FlutterLoader {
        public String getLookupKeyForAsset(String asset, String packageName) {
            return "flutter_assets/packages/" + packageName + "/" + asset;
        }
    }
}
