/*
 * Pairs an environment name with its player IDs and compares them by content, since arrays
 * otherwise compare by identity.
 */
package com.talbeza.upr_unity.minions

data class EnvironmentConfig (
        val environment: String,
        var playerIDs: Array<String>
) : GsonObject() {

    // Compares the playerIDs array by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EnvironmentConfig

        if (environment != other.environment) return false
        if (!playerIDs.contentEquals(other.playerIDs)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = environment.hashCode()
        result = 31 * result + playerIDs.contentHashCode()
        return result
    }
}
