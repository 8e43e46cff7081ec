/*
 * Renders a FaceQuality's head angles, eye-open probabilities, image scores and eye distance as
 * short parenthesised strings.
 */
package face.analysis

import face.capture.model.FaceQuality

/**
 * Formats for logs only; values are printed as stored, without rounding.
 */
internal fun FaceQuality.describeHeadPose() =
    "(Yaw: $yaw, Roll: $roll, Pitch: $pitch)"

internal fun FaceQuality.describeEyeProbabilities() =
    "(Right eye open Probability => $rightEyeOpenProbability, Left eye Probability => $leftEyeOpenProbability)"

/**
 * The fields are nullable, so an unset score prints as the text null.
 */
internal fun FaceQuality.describeImageQuality() =
    "(LightingScore: $imageLuminosity, SharpnessScore: $imageSharpness)"

internal fun FaceQuality.describeEyesDistance() =
    "(Eyes Distance: $eyesDistance)"
