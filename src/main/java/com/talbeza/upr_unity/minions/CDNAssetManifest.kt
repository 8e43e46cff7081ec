/*
 * Describes a CDN asset manifest: an asset source read from the JSON key asset_source, a default
 * value and an array of seasonal overrides. Equality and hashing are written by hand because
 * arrays compare by identity in generated data-class members.
 */
package com.talbeza.upr_unity.minions

import com.google.gson.annotations.SerializedName

data class CDNAssetManifest (
        @SerializedName("asset_source") val assetSource: String,
        val default: String,
        val override: Array<CDNSeasonalOverride>
) : GsonObject() {

    // Compares the override array by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CDNAssetManifest

        if (assetSource != other.assetSource) return false
        if (default != other.default) return false
        if (!override.contentEquals(other.override)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = assetSource.hashCode()
        result = 31 * result + default.hashCode()
        // A content hash keeps hashCode consistent with the contentEquals check in equals.
        result = 31 * result + override.contentHashCode()
        return result
    }
}
