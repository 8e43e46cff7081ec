package face.analysis

import face.capture.model.FaceClassification
import face.capture.model.FaceLandmarkType
import geometry.distanceTo
import kotlin.math.absoluteValue
import logging.Logger
import x9.a_2

/**
 * Only magnitudes are returned, so a single threshold treats both signs alike.
 */
internal fun a_2.getAbsYawAngle() = e().absoluteValue
internal fun a_2.getAbsRollAngle() = c().absoluteValue
internal fun a_2.getAbsPitchAngle() = d().absoluteValue

// Distance between the two eye landmarks (4 and 10), or -1 when either is missing
internal fun a_2.isTooClose(): Float {
    val leftEye = f(4)?.a()
    val rightEye = f(10)?.a()
    if (leftEye != null && rightEye != null) {
        return rightEye.distanceTo(leftEye)
    }
    Logger.info(tag, "isTooClose::Eyes position are not available")
    // A real distance is never negative, so callers can read a negative value as missing eyes.
    return -1f
}

/**
 * Entries whose landmark or position is null, or whose id has no type, are dropped; a duplicate
 * key keeps the last pair.
 */
internal fun a_2.getLandmarkMap() =
    FaceLandmarkType.ids().mapNotNull { landmarkType ->
        val landmark = f(landmarkType)
        val position = landmark?.a()
        when {
            landmark == null || position == null -> null
            else -> FaceLandmarkType.fromId(landmarkType)?.to(position)
        }
    }.toMap()

/**
 * Missing classifications and ids that map to no type are dropped, so the map may hold fewer
 * entries than ids().
 */
internal fun a_2.getClassificationMap() =
    FaceClassification.ids().mapNotNull { classificationType ->
        b(classificationType)?.a()?.let { contour ->
            FaceClassification.fromId(classificationType)?.to(contour)
        }
    }.toMap()

internal val a_2.tag: String get() = "FACE_EXTENSIONS"
