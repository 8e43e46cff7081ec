/*
 * Groups all configuration sections parsed from the initial-load JSON and passed to Unity at
 * startup.
 */
package com.talbeza.upr_unity.minions

data class PlayhubConfig (
    val persistence: PersistenceConfig,
    val ipb: IPBConfig,
    val gameAssets: CDNAssetManifest,
    val universalApi: UniversalAPIConfig,
    val leaderboard: LeaderboardConfig,
    val hardwareAccess: HardwareAccessConfig,
) : GsonObject()
