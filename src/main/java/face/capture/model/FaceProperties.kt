/*
 * Holds a captured face's measurements as an immutable value that a builder fills step by step.
 * Each setter replaces the held value with a copy that changes one field. A field that is never
 * set stays null or empty, and calling a setter twice keeps the last value.
 */
package face.capture.model

import android.graphics.PointF

/**
 * What was measured on a captured face: absolute head angles, eye distance, the cropped face's
 * luminosity and sharpness scores, the detector's probabilities, landmarks and contours.
 */
data class FaceProperties(
    val yaw: Float? = null,
    val pitch: Float? = null,
    val roll: Float? = null,
    val eyesDistance: Float? = null,
    val imageLuminosity: Float? = null,
    val imageSharpness: Float? = null,
    val leftEyeOpenProbability: Float? = null,
    val rightEyeOpenProbability: Float? = null,
    val smilingProbability: Float? = null,
    val landmarkMap: Map<FaceLandmarkType, PointF> = emptyMap(),
    val classificationMap: Map<FaceClassification, List<PointF>> = emptyMap(),
) {
    class FacePropertiesBuilder {
        /**
         * Starts from the all-default value, and every setter swaps in a new copy.
         */
        private var properties = FaceProperties()

        fun setYawAngle(yaw: Float?) = apply { properties = properties.copy(yaw = yaw) }
        fun setPitchAngle(pitch: Float?) = apply { properties = properties.copy(pitch = pitch) }
        fun setRollAngle(roll: Float?) = apply { properties = properties.copy(roll = roll) }
        fun setEyesDistance(eyesDistance: Float?) = apply { properties = properties.copy(eyesDistance = eyesDistance) }
        /**
         * The luminosity score is stored as imageLuminosity and the blur score as imageSharpness,
         * the names the describe functions print.
         */
        fun setLuminosityScore(score: Float?) = apply { properties = properties.copy(imageLuminosity = score) }
        fun setBlurScore(score: Float?) = apply { properties = properties.copy(imageSharpness = score) }
        fun setLeftEyeOpenProbability(probability: Float?) =
            apply { properties = properties.copy(leftEyeOpenProbability = probability) }
        fun setRightEyeOpenProbability(probability: Float?) =
            apply { properties = properties.copy(rightEyeOpenProbability = probability) }
        fun setSmilingProbability(probability: Float?) =
            apply { properties = properties.copy(smilingProbability = probability) }
        fun setLandmarkMap(map: Map<FaceLandmarkType, PointF>) = apply { properties = properties.copy(landmarkMap = map) }
        fun setClassificationMap(map: Map<FaceClassification, List<PointF>>) =
            apply { properties = properties.copy(classificationMap = map) }

        /**
         * Returns the current value itself. Setters only ever make copies, so later builder calls
         * leave a value that was already built unchanged.
         */
        fun build(): FaceProperties = properties
    }
}

/** The face's quality measures are its properties. */
typealias FaceQuality = FaceProperties
