// Small working replacement of the not-served Salesforce Marketing Cloud SDK, no network: the SDK entry that
// is configured once, then hands itself to the requests made before and after, with the app's identity and
// the push module.
package com.salesforce.marketingcloud.sfmcsdk

import android.content.Context
import com.salesforce.marketingcloud.MarketingCloudConfig
import com.salesforce.marketingcloud.MarketingCloudSdk
import org.json.JSONObject

class SFMCSdk private constructor(private val push: MarketingCloudSdk) {
    val identity = Identity(push)

    fun mp(callback: (MarketingCloudSdk) -> Unit) = callback(push)

    fun getSdkState(): JSONObject = JSONObject().put("PUSH", push.state(InitializationStatus.SUCCESS))

    companion object {
        private var sdk: SFMCSdk? = null
        private val waiting = mutableListOf<(SFMCSdk) -> Unit>()

        fun configure(context: Context, config: SFMCSdkModuleConfig, onInitialized: (InitializationStatus) -> Unit) {
            val configured = SFMCSdk(MarketingCloudSdk(context.applicationContext, config.pushModuleConfig))
            sdk = configured
            onInitialized(InitializationStatus(InitializationStatus.SUCCESS))
            waiting.toList().also { waiting.clear() }.forEach { it(configured) }
        }

        /** Runs the callback now when configured, else once configured. */
        fun requestSdk(callback: (SFMCSdk) -> Unit) {
            sdk?.let(callback) ?: waiting.add(callback)
        }
    }
}

class Identity internal constructor(private val push: MarketingCloudSdk) {
    fun setProfileId(profileId: String) { push.moduleIdentity.profileId = profileId }

    fun setProfileAttribute(key: String, value: String) { push.registrationManager.attributes[key] = value }

    fun clearProfileAttribute(key: String) { push.registrationManager.attributes.remove(key) }
}

class InitializationStatus(val status: Int) {
    companion object {
        const val SUCCESS = 1
    }
}

class SFMCSdkModuleConfig private constructor(val pushModuleConfig: MarketingCloudConfig) {
    class Builder {
        private lateinit var push: MarketingCloudConfig

        fun setPushModuleConfig(config: MarketingCloudConfig) = apply { push = config }

        fun build() = SFMCSdkModuleConfig(push)
    }
}
