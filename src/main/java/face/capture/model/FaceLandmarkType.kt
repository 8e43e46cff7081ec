/*
 * Maps the detector's landmark ids to named landmarks and back.
 */
package face.capture.model

/**
 * Face landmarks under the detector's landmark ids.
 */
enum class FaceLandmarkType(val id: Int) {
    /**
     * Ids 2 and 8 have no entry, so fromId returns null for them.
     */
    MOUTH_BOTTOM(0), LEFT_CHEEK(1), LEFT_EAR(3), LEFT_EYE(4), MOUTH_LEFT(5),
    NOSE_BASE(6), RIGHT_CHEEK(7), RIGHT_EAR(9), RIGHT_EYE(10), MOUTH_RIGHT(11);

    companion object {
        fun ids(): List<Int> = entries.map { it.id }

        fun fromId(id: Int): FaceLandmarkType? = entries.firstOrNull { it.id == id }
    }
}
