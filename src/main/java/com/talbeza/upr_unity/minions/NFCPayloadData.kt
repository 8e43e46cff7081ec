/*
 * Carries an array of string payloads and overrides equality and hashing, which a data class would
 * otherwise base on the array's identity.
 */
package com.talbeza.upr_unity.minions

data class NFCPayloadData(
    val payloads: Array<String>
    ): GsonObject() {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NFCPayloadData

        if (!payloads.contentEquals(other.payloads)) return false

        return true
    }

    override fun hashCode(): Int {
        return payloads.contentHashCode()
    }
}
