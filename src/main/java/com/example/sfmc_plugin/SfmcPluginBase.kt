/*
 * Gives the app an Application base class that configures the Marketing Cloud push SDK in
 * onCreate, using credentials and URLs that subclasses supply through the abstract getters.
 * buildMarketingCloudConfig registers this class as the SDK's URL handler. It also customizes
 * notifications so that each tap broadcasts to SfmcPushTapReceiver with the message and a resolved
 * URI. resolveFallbackUrl picks that URI: the message URL when it is set, otherwise an app link
 * that buildAppLinkUrl builds from custom keys. handleUrl sends SDK URLs to the Flutter channel
 * when an SfmcPlugin instance exists; otherwise it opens them through ACTION_VIEW.
 */
package com.example.sfmc_plugin

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import application.ApplicationBase
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.UrlHandler
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions
import com.salesforce.marketingcloud.notifications.NotificationMessage
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig
import sfmc.SfmcNotificationDefaults
import java.util.Random

private const val TAG = "SfmcPlugin|Tag"

abstract class SfmcPluginBase : ApplicationBase(), UrlHandler {
    abstract fun getApplicationId(): String

    abstract fun getAccessToken(): String

    abstract fun getServerUrl(): String

    abstract fun getMid(): String

    abstract fun getAppLinkBaseUrl(): String

    /**
     * Initialize SDK with default configuration
     */
    fun initSdk() {
        Log.v(TAG, "initSDK")
        // With an empty application id, configuration is skipped entirely and no push setup
        // happens.
        if (getApplicationId().isNotEmpty()) {
            SFMCSdk.configure(
                applicationContext,
                SFMCSdkModuleConfig.Builder().setPushModuleConfig(buildMarketingCloudConfig().build(applicationContext)).build()
            ) { initStatus ->
                // Handle SDK initialization status
                when (initStatus.status) {
                    -1 -> {
                        // A status of -1 logs and then throws a RuntimeException from the status
                        // callback, SUCCESS only logs, and any other status is ignored.
                        Log.e("MCSDK", "Marketing Cloud initialization failed. ")
                        throw RuntimeException("Init failed")
                    }

                    InitializationStatus.SUCCESS -> Log.v("MCSDK", "Marketing Cloud initialization successful.")
                }
            }
        }
    }

    fun buildMarketingCloudConfig(): MarketingCloudConfig.Builder {
        return MarketingCloudConfig.builder().apply {
            setApplicationId(getApplicationId())
            setAccessToken(getAccessToken())
            setMid(getMid())
            setMarketingCloudServerUrl(getServerUrl())
            setDelayRegistrationUntilContactKeyIsSet(true)
            setAnalyticsEnabled(true)
            setInboxEnabled(true)
            // This makes handleUrl below the handler the SDK calls for the URLs it opens.
            setUrlHandler(this@SfmcPluginBase)
            setNotificationCustomizationOptions(
                NotificationCustomizationOptions.create(
                    SfmcNotificationDefaults.smallIcon,
                    { context, notificationMessage ->
                        val receivedUrl = resolveFallbackUrl(notificationMessage)
                        val uri = if (receivedUrl != null) Uri.parse(receivedUrl) else null

                        // The action must equal the one SfmcPushTapReceiver checks, or the
                        // receiver drops the broadcast, and uri is null when no URL resolved; the
                        // random request code keeps each notification's PendingIntent separate, so
                        // FLAG_UPDATE_CURRENT does not overwrite another notification's extras.
                        Intent(context, SfmcPushTapReceiver::class.java)
                            .apply {
                                action = "${context.packageName}.ACTION_PUSH_TAP"
                                putExtra("notificationMessage", notificationMessage)
                                putExtra("uri", uri)
                            }.let { intent ->
                                PendingIntent.getBroadcast(
                                    context,
                                    Random().nextInt(),
                                    intent,
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            }
                    },
                    { _, _ -> "marketing_alerts" }
                )
            )
        }
    }

    /**
     * Configuration runs on each process start, right after the base Application's onCreate.
     */
    override fun onCreate() {
        super.onCreate()
        initSdk()
    }

    /**
     * Handle URL from push notification
     */
    override fun handleUrl(context: Context, url: String, urlSource: String): PendingIntent? {
        Log.v(TAG, "handleUrl, context: $context, url: $url, urlSource: $urlSource")
        val plugin = SfmcPlugin.getInstance()

        // When the URL is handed to Flutter, returning null gives the SDK no PendingIntent to
        // launch, so the Dart side decides what to open.
        if (plugin != null) {
            plugin.channel.invokeMethod(
                "handle_url",
                mapOf("url" to url)
            )
            return null
        } else {
            // With no plugin instance, the URL opens in whatever activity handles ACTION_VIEW,
            // using the fixed request code 1.
            val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            return PendingIntent.getActivity(
                context,
                1,
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
    }

    /**
     * Resolve the URL for this push: the message URL when it is set, otherwise an app link
     * built from the message's custom keys.
     */
    fun resolveFallbackUrl(notificationMsg: NotificationMessage): String? {
        Log.v(TAG, "handleNullUrl, notificationMsg: $notificationMsg")
        return if (notificationMsg.url()?.isNotEmpty() == true) {
            notificationMsg.url()
        } else {
            val customKeys = notificationMsg.customKeys()
            val parkCode = customKeys["park_code"]
            val offerCode = customKeys["offer_code"]

            // Example: with no message URL and custom keys offer_code=A1 and park_code=P2, the
            // result is base/applinks/productoffer?park_code=P2&offer_code=A1; without an
            // offer_code it is base/applinks/home.
            if (!offerCode.isNullOrEmpty()) {
                buildAppLinkUrl(
                    getAppLinkBaseUrl(),
                    mapOf("park_code" to parkCode, "offer_code" to offerCode),
                    "productoffer"
                )
            } else {
                buildAppLinkUrl(getAppLinkBaseUrl(), null, "home")
            }
        }
    }

    fun buildAppLinkUrl(baseUrl: String, params: Map<String, String?>?, path: String?): String? {
        // Returns null only when params and path are both null or empty; the path is appended
        // unencoded under the fixed applinks segment.
        if ((!params.isNullOrEmpty()) || (!path.isNullOrEmpty())) {
            val uriBuilder = Uri.parse(baseUrl).buildUpon()
                .appendEncodedPath("applinks")
                .appendEncodedPath(path)

            if (!params.isNullOrEmpty()) {
                for (key in params.keys) {
                    // Entries with null values are left out, so a missing park_code adds no
                    // parameter; the other keys are appended encoded, in map iteration order.
                    if (params[key] != null) {
                        uriBuilder.appendQueryParameter(key, params[key])
                    }
                }
            }
            return uriBuilder.build().toString()
        }
        return null
    }
}
