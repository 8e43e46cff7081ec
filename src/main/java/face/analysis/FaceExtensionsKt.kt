package face.analysis

import face.capture.model.FaceClassification
import face.capture.model.FaceLandmarkType
import geometry.distanceTo
import kotlin.math.absoluteValue
import logging.Logger
import detection.DetectedFace

/**
 * Only magnitudes are returned, so a single threshold treats both signs alike.
 */
internal fun DetectedFace.getAbsYawAngle() = headEulerAngleY.absoluteValue
internal fun DetectedFace.getAbsRollAngle() = headEulerAngleZ.absoluteValue
internal fun DetectedFace.getAbsPitchAngle() = headEulerAngleX.absoluteValue

// Distance between the two eye landmarks (4 and 10), or -1 when either is missing
internal fun DetectedFace.isTooClose(): Float {
    val leftEye = getLandmark(4)?.position
    val rightEye = getLandmark(10)?.position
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
internal fun DetectedFace.getLandmarkMap() =
    FaceLandmarkType.ids().mapNotNull { landmarkType ->
        val landmark = getLandmark(landmarkType)
        val position = landmark?.position
        when {
            landmark == null || position == null -> null
            else -> FaceLandmarkType.fromId(landmarkType)?.to(position)
        }
    }.toMap()

/**
 * Missing classifications and ids that map to no type are dropped, so the map may hold fewer
 * entries than ids().
 */
internal fun DetectedFace.getClassificationMap() =
    FaceClassification.ids().mapNotNull { classificationType ->
        getContour(classificationType)?.points?.let { contour ->
            FaceClassification.fromId(classificationType)?.to(contour)
        }
    }.toMap()

internal val DetectedFace.tag: String get() = "FACE_EXTENSIONS"
