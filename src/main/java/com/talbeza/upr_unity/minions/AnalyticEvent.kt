/*
 * Holds one analytics event; only eventType is required, the rest may be null.
 */
package com.talbeza.upr_unity.minions

data class AnalyticEvent (
        val eventType: String,
        val eventValue: String?,
        val referrer: String?,
        val timestamp: Int?
) : GsonObject()
