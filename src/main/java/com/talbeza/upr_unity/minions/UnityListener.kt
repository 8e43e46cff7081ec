package com.talbeza.upr_unity.minions

/**
 * The entry through which Unity's messages reach the host: the engine calls onMessage with a
 * UnityMessage JSON, and the registered delegate processes it.
 */
object UnityListener {
    var delegate: Delegate? = null

    interface Delegate {
        fun processMessageFromUnity(message: String)
    }

    @JvmStatic
    fun onMessage(message: String) {
        delegate?.processMessageFromUnity(message)
    }
}
