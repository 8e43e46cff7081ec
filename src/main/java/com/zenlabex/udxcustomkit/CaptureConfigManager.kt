/*
 * Sets up KitConfig once through a singleton. init builds the manager from a Builder, and the
 * constructor passes the context, enabled flag and listener to KitConfig.init. Repeated init calls
 * are ignored, and configuration changes are forwarded straight to KitConfig.
 */
package com.zenlabex.udxcustomkit

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.Keep
import config.KitConfig
import listener.CaptureListener
import util.CallbackWrapper
import java.lang.ref.WeakReference

internal class CaptureConfigManager private constructor(
    context: WeakReference<Context>,
    enabled: Boolean,
    listener: CaptureListener?
) {

    class Builder {

        @JvmField
        var enabled = false

        /**
         * The listener is always null when built this way.
         */
        fun build(ctx: Context?) = CaptureConfigManager(
            CallbackWrapper.wrap(ctx),
            enabled, null
        )
    }

    init {
        val builder = KitConfig.Builder().setEnabled(enabled).setListener(listener)
        KitConfig.init(
            context.get(),
            builder = builder
        )
    }

    @Keep
    companion object {

        private val className = CaptureConfigManager::class.simpleName ?: ""
        private lateinit var _instance: CaptureConfigManager

        // Throws if init has not been called yet
        fun getInstance(): CaptureConfigManager = _instance

        @Synchronized
        fun init(context: Context?, builder: Builder) {
            // Returns early, so the first builder's settings win and later calls change nothing.
            if (this::_instance.isInitialized) {
                return
            }
            _instance = builder.build(context)
        }

        fun onConfigurationChanged(newConfig: Configuration?) {
            KitConfig.onConfigurationChanged(newConfig)
        }
    }
}
