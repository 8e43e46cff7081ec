/*
 * Registers the "udx_nec" platform view factory when the plugin attaches to a Flutter engine. It
 * initializes the capture configuration manager with the application context whenever an activity
 * attaches, or reattaches after a configuration change. Detach callbacks do nothing. It also
 * supplies a CameraX configuration built from Camera2 defaults.
 */
package app.udx.facecapture

import android.util.Log
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import com.zenlabex.udxcustomkit.CaptureConfigManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class UdxNecPlugin : FlutterPlugin, ActivityAware, CameraXConfig.Provider {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(
            "udx_nec", UdxFaceViewFactory(binding.binaryMessenger, "udx_nec")
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = Unit

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // A fresh builder is passed as is, with no settings applied.
        val captureConfig = CaptureConfigManager.Builder()

        CaptureConfigManager.init(binding.activity.applicationContext, captureConfig)
    }

    override fun onDetachedFromActivity() = Unit

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()
    override fun getCameraXConfig(): CameraXConfig {
        // Keeps the Camera2 defaults but lowers CameraX logging to the ERROR level only.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
            .setMinimumLoggingLevel(Log.ERROR)
            .build()
    }

    companion object
}
