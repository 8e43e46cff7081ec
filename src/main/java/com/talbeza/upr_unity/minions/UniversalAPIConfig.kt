/*
 * Holds the universal API bearer token, base URL and game id, each mapped by SerializedName to an
 * upper-case JSON key.
 */
package com.talbeza.upr_unity.minions

import com.google.gson.annotations.SerializedName

data class UniversalAPIConfig(
    @SerializedName("UNIVERSAL_AUTH_BEARER_TOKEN")
    val authToken: String,
    @SerializedName("UNIVERSAL_BASE_URL")
    val baseURL: String,
    @SerializedName("UNIVERSAL_GAME_ID")
    val gameID: String
    ): GsonObject()
