package util

/**
 * The tracking ids of a face, empty when the detector gave none (-1).
 */
fun trackingIdsOf(trackingId: Int): List<Int> = if (trackingId == -1) emptyList() else listOf(trackingId)
