package com.talbeza.upr_unity.minions

import android.os.Handler
import android.os.Looper

/**
 * The entry through which Unity's messages reach the host: the engine calls onMessage with a
 * UnityMessage JSON, and the registered delegate processes it.
 */
object UnityListener {
    var delegate: Delegate? = null

    interface Delegate {
        fun processMessageFromUnity(message: String)
    }

    // The engine calls from its own thread; the delegate gets each message on the main thread.
    @JvmStatic
    fun onMessage(message: String) {
        Handler(Looper.getMainLooper()).post { delegate?.processMessageFromUnity(message) }
    }
}
