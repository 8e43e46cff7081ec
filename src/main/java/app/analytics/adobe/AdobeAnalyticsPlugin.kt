/*
 * Connects a Flutter method channel to the Adobe mobile SDK on Android. Attaching to the engine
 * registers the plugin as the channel's handler and stores the application context. A Dart call to
 * the config method with an app id and a boolean then flows through onMethodCall to initializeSdk
 * and on to registerExtensions. That context must be stored before any call arrives, because
 * initializeSdk casts it to Application.
 */
package app.analytics.adobe

import android.app.Application
import android.content.Context
import android.util.Log

import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Campaign
import com.adobe.marketing.mobile.LogLevel
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Places
import com.adobe.marketing.mobile.Target
import com.adobe.marketing.mobile.UserProfile
import com.adobe.marketing.mobile.WrapperType
import com.adobe.marketing.mobile.edge.identity.Identity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AdobeAnalyticsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  private val channelName = "upr_analytics_adobe"
  private val setConfigMethod = "setAnalyticConfig"
  private val flavorKey = "deploymentFlavor"
  private val adobeKeyName = "adobeKey"
  private lateinit var channel: MethodChannel
  private lateinit var context: Context

  /**
   * Extensions are registered first, then the app id is configured, then the core is started; the
   * lambda runs as the registration callback.
   */
  private fun registerExtensions(adobeKey: String) {
    try {
      MobileCore.registerExtensions(
        listOf(
          Analytics.EXTENSION,
          Identity.EXTENSION,
          Target.EXTENSION,
          Lifecycle.EXTENSION,
          UserProfile.EXTENSION,
          Campaign.EXTENSION,
          Places.EXTENSION,
          Assurance.EXTENSION
        )
      ) { logInitialized() }
      MobileCore.configureWithAppId(adobeKey)

      /* Start MobileCore after configuring it with the app id */
      MobileCore.start(null)
    } catch (e: Exception) {
      // Errors are only logged, and the Dart side gets no report of them.
      Log.e("Adobe", String.format("Exception while registering Adobe extensions, message: %s", e.localizedMessage))
    }
  }

/**
 * Passed as the completion callback when the extensions are registered.
 */
fun logInitialized() {
    Log.d("MainApp", "Adobe Experience Platform Mobile SDK was initialized.")
}

  private fun initializeSdk(adobeKey: String, dbVisibility: Boolean) {
    MobileCore.setApplication(this.context.applicationContext as Application)
    MobileCore.setWrapperType(WrapperType.FLUTTER)
    // The deploymentFlavor argument sets dbVisibility: true turns on verbose SDK logging, and
    // false keeps the SDK's default level.
    if(dbVisibility){
      MobileCore.setLogLevel(LogLevel.VERBOSE)
    }
    registerExtensions(adobeKey)
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, channelName)
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext.applicationContext as Application
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared here; a later attach creates a new channel.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      setConfigMethod -> {
        val key: String? = call.argument(adobeKeyName)
        val flavor: Boolean? = call.argument(flavorKey)
        // Both arguments must be present, or the caller gets an error with the method name as its
        // code.
        if (key != null && flavor != null) {
          // The reply goes out before initialization runs, so it does not confirm that setup
          // succeeded.
          result.success("Success Adobe initialized")
          initializeSdk(key, flavor)
        } else {
          result.error(setConfigMethod, "adobeKey and deploymentFlavor are required", null)
        }
      }
      else -> result.notImplemented()
    }
  }
}
