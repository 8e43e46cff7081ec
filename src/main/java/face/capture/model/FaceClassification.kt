/*
 * Maps the detector's contour ids to named contours and back.
 */
package face.capture.model

/**
 * Face contours under the detector's contour ids.
 */
enum class FaceClassification(val id: Int) {
    FACE(1), LEFT_EYEBROW_TOP(2), LEFT_EYEBROW_BOTTOM(3), RIGHT_EYEBROW_TOP(4), RIGHT_EYEBROW_BOTTOM(5),
    LEFT_EYE(6), RIGHT_EYE(7), UPPER_LIP_TOP(8), UPPER_LIP_BOTTOM(9), LOWER_LIP_TOP(10),
    LOWER_LIP_BOTTOM(11), NOSE_BRIDGE(12), NOSE_BOTTOM(13), LEFT_CHEEK(14), RIGHT_CHEEK(15);

    companion object {
        /**
         * The ids come in declaration order, 1 through 15, and getClassificationMap walks them in
         * that order.
         */
        fun ids(): List<Int> = entries.map { it.id }

        /**
         * An id with no entry, such as 0 or 16, gives null.
         */
        fun fromId(id: Int): FaceClassification? = entries.firstOrNull { it.id == id }
    }
}
