/*
 * Holds the all-time, daily and seasonal leaderboard IDs, read by Gson from the upper-case JSON
 * keys named below.
 */
package com.talbeza.upr_unity.minions

import com.google.gson.annotations.SerializedName

data class LeaderboardConfig(
    @SerializedName("ALL_TIME_LEADERBOARD_ID")
    val allTimeID: String,

    @SerializedName("DAILY_LEADERBOARD_ID")
    val dailyID: String,

    @SerializedName("SEASONAL_LEADERBOARD_ID")
    val seasonalID: String

): GsonObject()
