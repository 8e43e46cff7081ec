package config

import android.content.Context
import android.content.res.Configuration
import listener.CaptureListener

/**
 * The kit's process-wide setup: the application context, the enabled flag and the listener that
 * hears of configuration changes. Each init replaces the earlier setup.
 */
object KitConfig {
    var context: Context? = null
        private set
    var enabled = false
        private set
    private var listener: CaptureListener? = null

    class Builder {
        internal var enabled = false
        internal var listener: CaptureListener? = null

        fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun setListener(listener: CaptureListener?) = apply { this.listener = listener }
    }

    @Synchronized
    fun init(context: Context?, builder: Builder) {
        this.context = context?.applicationContext
        enabled = builder.enabled
        listener = builder.listener
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        listener?.onConfigurationChanged(newConfig)
    }
}
