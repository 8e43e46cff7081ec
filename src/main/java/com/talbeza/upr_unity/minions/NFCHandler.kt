/*
 * Prints a line when an NFC session starts and when it stops.
 */
package com.talbeza.upr_unity.minions

class NFCHandler {

    fun onNFCSessionStarted() {
        println("NFC session started")
    }

    fun onNFCSessionStopped() {
        println("NFC session stopped")
    }

}
