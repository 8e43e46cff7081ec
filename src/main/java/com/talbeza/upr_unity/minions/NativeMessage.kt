/*
 * A message with a required type plus an optional payload, correlation id and status.
 */
package com.talbeza.upr_unity.minions

data class NativeMessage (
    val type: String,
    val payload: String? = null,
    val correlationId: String? = null,
    val status: String? = null
): GsonObject() {

}
