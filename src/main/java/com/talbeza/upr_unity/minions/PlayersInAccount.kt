/*
 * Holds the player IDs sent to Unity in a host sync, plus a flag asking it to reset data. Equality
 * and hash compare only the ID contents; resetData is not part of either.
 */
package com.talbeza.upr_unity.minions

data class PlayersInAccount(
    val playerIDs: Array<String>,
    val resetData: Boolean,
): GsonObject() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayersInAccount

        if (!playerIDs.contentEquals(other.playerIDs)) return false

        return true
    }

    override fun hashCode(): Int {
        return playerIDs.contentHashCode()
    }
}
