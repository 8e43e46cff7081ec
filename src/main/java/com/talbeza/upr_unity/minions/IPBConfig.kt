/*
 * Holds IPB settings (bearer token, base URL, park, resort, land and publisher prefix), read from
 * the upper-case JSON keys named by Gson's SerializedName.
 */
package com.talbeza.upr_unity.minions

import com.google.gson.annotations.SerializedName

data class IPBConfig(
    @SerializedName("IPB_AUTH_BEARER_TOKEN")
    val authToken: String,

    @SerializedName("IPB_BASE_URL")
    val baseURL: String,

    @SerializedName("IPB_PARAMETER_PARK")
    val park: String,

    @SerializedName("IPB_PARAMETER_RESORT")
    val resort: String,

    @SerializedName("IPB_PARAMETER_LAND")
    val land: String,

    @SerializedName("IPB_PARAMETER_PUBLISHER_PREFIX")
    val publisherPrefix: String

): GsonObject()
