/*
 * Pairs a value with start and end strings, all kept as plain text.
 */
package com.talbeza.upr_unity.minions

data class CDNSeasonalOverride (
        val start: String,
        val end: String,
        val value: String
) : GsonObject()
