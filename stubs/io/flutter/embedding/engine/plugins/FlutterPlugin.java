// Stand-in for the Flutter embedding (the engine is not served): a plug-in and what it is given on attach.
package io.flutter.embedding.engine.plugins;

import android.content.Context;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /**
     * This binding offers fewer accessors than Flutter's, which also hands plug-ins the texture
     * registry and the asset lookups.
     */
    final class FlutterPluginBinding {
        private final Context applicationContext;
        private final FlutterEngine flutterEngine;

        public FlutterPluginBinding(Context applicationContext, FlutterEngine flutterEngine) {
            this.applicationContext = applicationContext;
            this.flutterEngine = flutterEngine;
        }

        public Context getApplicationContext() { return applicationContext; }

        public BinaryMessenger getBinaryMessenger() { return flutterEngine.getBinaryMessenger(); }

        public PlatformViewRegistry getPlatformViewRegistry() { return flutterEngine.getPlatformViewRegistry(); }

        public FlutterEngine getFlutterEngine() { return flutterEngine; }
    }
}
