/*
 * Tag text, which may be null, plus alert and success message strings.
 */
package com.talbeza.upr_unity.minions

data class NFCData(
    val tagData: String?,
    val alertMessage: String,
    val successMessage: String,

    ): GsonObject()
