/*
 * Reads head pose angles, eye distance, landmark positions and contour points from an ML Kit Face,
 * keyed by the project's own landmark and classification enums. Each map keeps only the ids the
 * Face actually reports, so a missing landmark or contour is dropped rather than stored as null.
 */
package face.analysis

import com.google.mlkit.vision.face.Face
import face.capture.model.FaceClassification
import face.capture.model.FaceLandmarkType
import geometry.distanceTo
import kotlin.math.absoluteValue
import logging.Logger

/**
 * These are magnitudes only, so turning by 20 degrees either way gives 20; Y is yaw, Z is roll and
 * X is pitch.
 */
internal fun Face.getAbsYawAngle() = headEulerAngleY.absoluteValue
internal fun Face.getAbsRollAngle() = headEulerAngleZ.absoluteValue
internal fun Face.getAbsPitchAngle() = headEulerAngleX.absoluteValue

// Distance between the two eye landmarks, or -1 when either is missing
internal fun Face.getEyesDistance(): Float {
    val leftEye = getLandmark(FaceLandmarkType.LEFT_EYE.id)?.position
    val rightEye = getLandmark(FaceLandmarkType.RIGHT_EYE.id)?.position
    if (leftEye != null && rightEye != null) {
        return rightEye.distanceTo(leftEye)
    }
    Logger.info(tag, "getEyesDistance::Eyes position are not available")
    return -1f
}

internal fun Face.getLandmarkMap() =
    FaceLandmarkType.ids().mapNotNull { landmarkType ->
        val landmark = getLandmark(landmarkType)
        val position = landmark?.position
        when {
            landmark == null || position == null -> null
            else -> FaceLandmarkType.fromId(landmarkType)?.to(position)
        }
    }.toMap()

/**
 * This looks up contours by the FaceClassification ids and maps each id that is found to its list
 * of points.
 */
internal fun Face.getClassificationMap() =
    FaceClassification.ids().mapNotNull { classificationType ->
        getContour(classificationType)?.points?.let { contour ->
            FaceClassification.fromId(classificationType)?.to(contour)
        }
    }.toMap()

internal val Face.tag: String get() = "FACE_EXTENSIONS"
