/*
 * Message with a required type, an optional payload and an optional correlation id.
 */
package com.talbeza.upr_unity.minions

data class UnityMessage(
    val type: String,
    val payload: String? = null,
    val correlationId: String? = null
): GsonObject()
