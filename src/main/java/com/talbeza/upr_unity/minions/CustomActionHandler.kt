/*
 * Handles a Unity message; every type reaches the one default branch, which prints a line.
 */
package com.talbeza.upr_unity.minions

class CustomActionHandler {

    fun handleCustomAction(message: UnityMessage) {
        when (message.type) {
            else -> {
                println("Handle default unityMessage")
            }
        }
    }

}
