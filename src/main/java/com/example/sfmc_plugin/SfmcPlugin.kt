/*
 * Connects the Flutter "sfmc_plugin" method channel to the Marketing Cloud SDK on Android. Dart
 * calls arrive in onMethodCall, which checks the arguments, forwards them to SFMCSdk or
 * MarketingCloudSdk, and answers through Result. In-app events travel the other way: InAppListener
 * is registered by "initialize", decides whether a message may show, and reports shown and closed
 * messages to Dart through the plugin found in the cached engine. The show gate is shared state
 * made of showMessageEnabled and one held message id in SharedPreferences, which
 * "shouldShowMessage" reads, shows and clears. The engine is cached only after Dart answers the
 * handshake, so getInstance returns null before that.
 */
package com.example.sfmc_plugin

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.NonNull

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.iam.InAppMessage
import com.salesforce.marketingcloud.messages.iam.InAppMessageManager
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk

import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import mapping.InAppMessageMapper

import org.json.JSONArray
import org.json.JSONObject

/** SfmcPlugin */
class SfmcPlugin : FlutterPlugin, MethodCallHandler {
  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  lateinit var channel: MethodChannel
  /**
   * Application context taken from the binding in onAttachedToEngine; it is used for the font
   * asset and the SharedPreferences file.
   */
  private lateinit var context: Context

  /**
   * Starts false, so every in-app message is held back until Dart calls "shouldShowMessage" with
   * show true; it is kept only in memory, so a new plugin instance starts false again.
   */
  private var showMessageEnabled = false
  /**
   * Key for the single held-back message id; each newly held message overwrites the stored id, so
   * only the latest one survives.
   */
  val messageIdKey: String = "messageId"
  private lateinit var sharedPreferences: SharedPreferences
  /**
   * Editor created once at attach and reused by "shouldShowMessage"; InAppListener opens its own
   * editor on the same preferences.
   */
  private lateinit var editor: SharedPreferences.Editor

  companion object {
    private const val TAG = "SfmcPlugin|Tag"

    /**
     * Finds the engine that HandshakeResult.success cached under "sfmc_plugin_main_isolate", then
     * the SfmcPlugin registered on it. It returns null with a warning when no handshake has
     * succeeded yet, when the entry was removed on detach, or when no such plugin is registered.
     */
    fun getInstance(): SfmcPlugin? {
      val flutterEngine = FlutterEngineCache.getInstance()["sfmc_plugin_main_isolate"]
      if (flutterEngine == null) {
        Log.w(TAG, "Main isolate FlutterEngine not found")
        return null
      }
      // The safe cast gives null instead of throwing if the registered object is not an
      // SfmcPlugin.
      val sfmcPlugin = flutterEngine.plugins.get(SfmcPlugin::class.java) as? SfmcPlugin
      if (sfmcPlugin == null) {
        Log.w(TAG, "SfmcPlugin not found in FlutterEngine plugins")
        return null
      }
      return sfmcPlugin
    }
  }


  /**
   * The channel and handler are set first, then the preferences, which InAppListener and
   * "shouldShowMessage" read, and the handshake comes last.
   */
  override fun onAttachedToEngine(
    @NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
  ) {
    Log.v(TAG, "onAttachedToEngine, flutterPluginBinding: $flutterPluginBinding")
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sfmc_plugin")
    channel.setMethodCallHandler(this)

    context = flutterPluginBinding.applicationContext
    sharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    editor = sharedPreferences.edit()

    // Handshake with the Dart side; on success the engine is cached under the main isolate key
    channel.invokeMethod("flutter_engine_handshake", mapOf("engine_id" to flutterPluginBinding.binaryMessenger.hashCode()), HandshakeResult(flutterPluginBinding))
  }

  /**
   * success caches this binding's engine as the main one; notImplemented means Dart on this engine
   * has no handler for the handshake, so nothing is cached; error leaves the cache unchanged as
   * well.
   */
  private class HandshakeResult(private val binding: FlutterPlugin.FlutterPluginBinding) : MethodChannel.Result {
    override fun success(result: Any?) {
      Log.d("FlutterEngine Kotlin", "Successfully linked Main Flutter Engines")
      FlutterEngineCache.getInstance().put("sfmc_plugin_main_isolate", binding.flutterEngine)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

    override fun notImplemented() {
      Log.d("FlutterEngine Kotlin", "On background isolate Engine, unable to link")
    }
  }

  /**
   * Because the entry is removed only when it holds this engine, a detaching second engine leaves
   * the main entry in place; after removal, getInstance returns null and listener events are
   * dropped.
   */
  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    Log.v(TAG, "onDetachedFromEngine, flutterPluginBinding: $binding")
    // The handler is cleared, and the cached entry too when it holds this engine.
    channel.setMethodCallHandler(null)
    val engineCache = FlutterEngineCache.getInstance()
    if (engineCache.get("sfmc_plugin_main_isolate") == binding.flutterEngine) engineCache.remove("sfmc_plugin_main_isolate")
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    Log.v(TAG, "onMethodCall, call: ${call.method}, arguments: ${call.arguments}")
    when (call.method) {
      "initialize"-> {
        // The listener is given this instance, whose showMessageEnabled and preferences drive its
        // shouldShowMessage decision.
        SFMCSdk.requestSdk { sdk ->
          sdk.mp { pushModuleInterface ->
            pushModuleInterface.inAppMessageManager.setInAppMessageListener(InAppListener(this))
          }
        }
        val assetManager = context.assets
        // The lookup key maps the font path inside the "upr_gds_widgets" package to where Flutter
        // packs it in the app assets; the font must be there for createFromAsset to succeed.
        val lookupKey = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset("assets/fonts/AvenirNextLTPro-Regular.otf", "upr_gds_widgets")
        val typeface = Typeface.createFromAsset(assetManager, lookupKey)

        SFMCSdk.requestSdk { sdk ->
          sdk.mp { pushModuleInterface ->
            pushModuleInterface.inAppMessageManager.setTypeface(typeface)
          }
        }


        // True is sent once both requests have been issued and does not depend on what their
        // callbacks do.
        result.success(true)
      }
      "getContactKey"-> {
        // Dart gets profileId from inside the callback, or a success carrying null if requestSdk
        // throws first.
        var contactKey: String? = null
        try {
          SFMCSdk.requestSdk { sdk ->
            sdk.mp { pushModuleInterface ->
              contactKey = pushModuleInterface.moduleIdentity.profileId
              result.success(contactKey)
            }
          }
        } catch (e: RuntimeException) {
          result.success(contactKey)
        }
      }
      "setContactKey"-> {
        val contactKey = call.argument<String>("contactKey")
        // A missing key and an empty string are both rejected, with the same text as error code,
        // message and details.
        if (contactKey == null || contactKey == "") {
          result.error("Contact Key is not valid", "Contact Key is not valid", "Contact Key is not valid")
          return
        }
        // True means only that requestSdk returned without throwing; it does not report whether
        // setProfileId took effect.
        var setContactKeyBoolean: Boolean = false
        try {
          SFMCSdk.requestSdk { it.identity.setProfileId(contactKey) }
          setContactKeyBoolean = true
        } catch (e: RuntimeException) {
        }
        result.success(setContactKeyBoolean)
      }
      "getSdkLogs"-> {
        try {
          SFMCSdk.requestSdk { sdk ->

            val sdkState = sdk.getSdkState()
            // The "PUSH" section of the SDK state is sent as JSON text indented by two spaces.
            val pushJson = sdkState["PUSH"] as JSONObject
            result.success(pushJson.toString(2))

          }
        } catch (e: RuntimeException) {
          result.success(null)
        }
      }
      "setProfileAttribute"-> {
        val key = call.argument<String>("key")
        val value = call.argument<String>("value")
        // The key is checked before the value; for example, key "tier" with value "" gets
        // "Attribute Value is not valid".
        if (key == null || key == "") {
          result.error("Attribute Key is not valid", "Attribute Key is not valid", "Attribute Key is not valid")
          return
        }
        if (value == null || value == "") {
          result.error("Attribute Value is not valid", "Attribute Value is not valid", "Attribute Value is not valid")
          return
        }
        var setProfileAttributeBoolean: Boolean = false
        try {
          SFMCSdk.requestSdk { it.identity.setProfileAttribute(key, value) }
          setProfileAttributeBoolean = true
        } catch (e: RuntimeException) {
        }
        result.success(setProfileAttributeBoolean)
      }
      "clearProfileAttribute"-> {
        val key = call.argument<String>("key")
        if (key == null || key == "") {
          result.error("Attribute Key is not valid", "Attribute Key is not valid", "Attribute Key is not valid")
          return
        }
        var clearProfileAttributeBoolean: Boolean = false
        try {
          // Only the key is needed, and the result follows the same rule as setProfileAttribute:
          // true once requestSdk returns.
          SFMCSdk.requestSdk { it.identity.clearProfileAttribute(key) }
          clearProfileAttributeBoolean = true
        } catch (e: RuntimeException) {
        }
        result.success(clearProfileAttributeBoolean)
      }
      "addTag"-> {
        val tag = call.argument<String>("tag")
        if (tag == null || tag == "") {
          result.error("Tag is not valid", "Tag is not valid", "Tag is not valid")
          return
        }
        try {
          // The registration editor adds the tag and commits, and true is sent from inside the
          // callback; if requestSdk throws, e.toString() fills all three error fields.
          SFMCSdk.requestSdk { sdk ->
            sdk.mp { pushModuleInterface ->
              val editor = pushModuleInterface.registrationManager.edit()
              editor.addTags(tag)
              editor.commit()
              result.success(true)
            }
          }
        } catch (e: RuntimeException) {
          result.error(e.toString(), e.toString(), e.toString())
        }
      }
      "removeTag"-> {
        // Mirrors addTag, with removeTags in place of addTags.
        val tag = call.argument<String>("tag")
        if (tag == null || tag == "") {
          result.error("Tag is not valid", "Tag is not valid", "Tag is not valid")
          return
        }
        try {
          SFMCSdk.requestSdk { sdk ->
            sdk.mp { pushModuleInterface ->
              val editor = pushModuleInterface.registrationManager.edit()
              editor.removeTags(tag)
              editor.commit()
              result.success(true)
            }
          }
        } catch (e: RuntimeException) {
          result.error(e.toString(), e.toString(), e.toString())
        }
      }
      "setPushEnabled"-> {
        // The cast throws if "isEnabled" is missing or not a Boolean, before any SDK call. This
        // branch goes through MarketingCloudSdk rather than SFMCSdk.
        val enable = call.argument<Boolean>("isEnabled") as Boolean
        if (enable) {
          MarketingCloudSdk.requestSdk { sdk ->
            sdk.pushMessageManager.enablePush()
          }
        } else {
          MarketingCloudSdk.requestSdk { sdk ->
            sdk.pushMessageManager.disablePush()
          }
        }
        result.success(true)
      }
      "setDeviceToken"-> {
        // Unlike addTag, true is sent right after the request is issued rather than from inside
        // the callback.
        val token = call.argument<String>("token") as String
        try {
          SFMCSdk.requestSdk { sdk ->
            sdk.mp { pushModuleInterface ->
              pushModuleInterface.pushMessageManager.setPushToken(token)
            }
          }
          result.success(true)
        } catch (e: RuntimeException) {
          result.error(e.toString(), e.toString(), e.toString())
        }
      }
      "handleMessage"-> {
        val message = call.argument<String>("message") as String
        try {
          val gson = Gson()
          // The message arrives as a JSON string. Its "data" map becomes the Bundle that the
          // RemoteMessage is built on before the SDK handles it.
          val data = gson.fromJson(message, JsonObject::class.java).getAsJsonObject("data")
          // A message without "data" gives an empty Bundle. Each value is read with asString, so
          // values must be JSON primitives, and a nested object or array throws into the catch
          // below; for example, {"data":{"a":"1","b":"2"}} becomes a Bundle with two string
          // entries.
          val remoteMessage = RemoteMessage(Bundle().apply { data?.entrySet()?.forEach { putString(it.key, it.value.asString) } })
          // This request only logs sections of the SDK state under "~#SfmcPlugin"; nothing from it
          // feeds the handleMessage request below. Each cast expects its section to exist with
          // that type.
          SFMCSdk.requestSdk { sdk ->
            val sdkState = sdk.getSdkState()
            val pushJson = sdkState["PUSH"] as JSONObject

            Log.i("~#SfmcPlugin", "initConfig: ${pushJson["initConfig"]}")
            Log.i("~#SfmcPlugin", "initStatus: ${pushJson["initStatus"]}")
            val pushMessageJson = pushJson["PushMessageManager"] as JSONObject
            Log.i("~#SfmcPlugin", "PushMessageManager: ${pushMessageJson.toString(2)}")
            val registrationJson = pushJson["RegistrationManager"] as JSONObject
            Log.i("~#SfmcPlugin", "RegistrationManager: ${registrationJson.toString(2)}")
            val inAppJson = pushJson["InAppMessageManager"] as JSONObject
            Log.i("~#SfmcPlugin", "InAppMessageManager: ${inAppJson.toString(2)}")
            val messagesArray = inAppJson["messages"] as JSONArray
            Log.i("~#SfmcPlugin", "InApp Messages: ${messagesArray.toString(2)}")
            val eventJson = pushJson["Event"] as JSONObject
            Log.i("~#SfmcPlugin", "InApp Events: ${eventJson.toString(2)}")
          }
          SFMCSdk.requestSdk { sdk ->
            sdk.mp { pushModuleInterface ->
              pushModuleInterface.pushMessageManager.handleMessage(remoteMessage)
            }
          }
          result.success(true)
        } catch (e: RuntimeException) {
          result.error(e.toString(), e.toString(), e.toString())
        }
      }

      "shouldShowMessage"-> {
        // The cast throws if "show" is missing or not a Boolean, before the flag changes.
        val shouldShow = call.argument<Boolean>("show") as Boolean
        try {
          showMessageEnabled = shouldShow
          // Show the message that was held back while showing was disabled
          var messageId: String? = null
          // The contains check keeps messageId null when nothing is held, instead of the ""
          // default.
          if (sharedPreferences.contains(messageIdKey)) {
            messageId = sharedPreferences.getString(messageIdKey, "")
          }
          if (shouldShow && messageId != null) {
            SFMCSdk.requestSdk { sdk ->
              sdk.mp { pushModuleInterface ->
                pushModuleInterface.inAppMessageManager.showMessage(messageId.toString())
              }
            }
          }
          // The held id is removed whether or not it was shown, so show false discards a held
          // message; for example, a message held while disabled is shown by show true, then the
          // key is removed either way.
          editor.remove(messageIdKey)
          editor.commit()
          result.success(true)
        } catch (e: RuntimeException) {
          result.error(e.toString(), e.toString(), e.toString())
        }
      }
      "getUnreadMessageCount"-> {
        try {
          // The inbox unread count is sent from inside the callback.
          MarketingCloudSdk.requestSdk { sdk ->
            val numberOfUnreadMessages = sdk.inboxMessageManager.unreadMessageCount
            result.success(numberOfUnreadMessages)
          }
        } catch (e: RuntimeException) {
          result.error(e.toString(), e.toString(), e.toString())
        }
      }
      "deleteMessage"-> {
        // The id must be a String; the cast throws on a missing argument.
        val messageId = call.argument<String>("messageId") as String
        try {
          MarketingCloudSdk.requestSdk { sdk ->
            sdk.inboxMessageManager.deleteMessage(messageId)
            result.success(true)
          }
        } catch (e: RuntimeException) {
          result.error(e.toString(), e.toString(), e.toString())
        }
      }
    }
  }

  /**
   * The plugin passed in drives the show decision, but didShowMessage and didCloseMessage find the
   * plugin through getInstance, so their events go to the channel of the cached main engine.
   */
  class InAppListener(private val plugin: SfmcPlugin) : InAppMessageManager.EventListener {

    companion object {
      /**
       * Callers post these onto the main looper because Flutter platform channel calls must run on
       * the platform thread.
       */
      fun sendInAppMessageClosed(plugin: SfmcPlugin, map: Map<String, Any>) {
        plugin.channel.invokeMethod("inAppMessageClose", map)
        Log.v(TAG, "inAppMessageClose sent to Dart: $map")
      }

      fun sendInAppMessageShown(plugin: SfmcPlugin, map: Map<String, Any>) {
        plugin.channel.invokeMethod("inAppMessageShown", map)
        Log.v(TAG, "inAppMessageShown sent to Dart: $map")
      }
    }

    override fun shouldShowMessage(message: InAppMessage): Boolean {
      Log.v(TAG, "InAppMessageManager.EventListener, shouldShowMessage, message: $message")

      // Returning true lets the SDK show the message now.
      if (plugin.showMessageEnabled) {
        return true
      }

      // Hold the message back and remember its id for a later shouldShowMessage call
      val sharedPreferences = plugin.sharedPreferences
      // commit writes at once, so the id is stored before false is returned; a later held message
      // replaces it.
      val editor = sharedPreferences.edit()
      editor.putString(plugin.messageIdKey, message.id())
      editor.commit()

      return false;
    }

    /**
     * If no main engine is cached, the event is logged and dropped; otherwise the message is
     * mapped before the post, so the posted task only sends the map.
     */
    override fun didShowMessage(message: InAppMessage) {
      Log.v(TAG, "didShowMessage, message: $message")

      val sfmcPlugin = getInstance()
      if (sfmcPlugin == null) {
        Log.w(TAG, "SfmcPlugin not found in FlutterEngine plugins")
        return
      }

      val inAppMessageMap = InAppMessageMapper.toMap(message)

      Handler(Looper.getMainLooper()).post {
        sendInAppMessageShown(sfmcPlugin, inAppMessageMap)
      }
    }

    /**
     * Takes the same path as didShowMessage, but sends "inAppMessageClose" to Dart.
     */
    override fun didCloseMessage(message: InAppMessage) {
      Log.v(TAG, "didCloseMessage, message: $message")

      val sfmcPlugin = getInstance()
      if (sfmcPlugin == null) {
        Log.w(TAG, "SfmcPlugin not found in FlutterEngine plugins")
        return
      }

      val inAppMessageMap = InAppMessageMapper.toMap(message)

      Handler(Looper.getMainLooper()).post {
        sendInAppMessageClosed(sfmcPlugin, inAppMessageMap)
      }
    }
  }
}
