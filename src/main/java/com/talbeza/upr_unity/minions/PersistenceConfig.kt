/*
 * Names the local data file, read by Gson from the LOCAL_DATA_FILE key.
 */
package com.talbeza.upr_unity.minions

import com.google.gson.annotations.SerializedName

data class PersistenceConfig(
    @SerializedName("LOCAL_DATA_FILE")
    val dataFile: String

): GsonObject()
