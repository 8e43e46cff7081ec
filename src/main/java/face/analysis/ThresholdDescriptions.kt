/*
 * Builds readable strings that show the threshold values from the face and capture settings, with
 * one string for each quality check.
 */
package face.analysis

import face.capture.model.CaptureSettings
import face.capture.model.FaceSettings

internal fun FaceSettings.describeCaptureThresholds(captureSettings: CaptureSettings) =
    "(imageSharpnessThreshold => ${captureSettings.imageSharpnessThreshold}, imageLuminosityThreshold => ${captureSettings.imageLuminosityThreshold})"

internal fun FaceSettings.describeEyeOpenThreshold() =
    "(Eyes open probability threshold => $eyesOpenThreshold)"

/**
 * The pitchThreshold value is labelled as tilt in the text.
 */
internal fun FaceSettings.describeHeadPoseThresholds() =
    "(yawThreshold => $yawThreshold, rollThreshold => $rollThreshold, tiltThreshold => $pitchThreshold)"

internal fun FaceSettings.describeTooCloseThreshold() =
    "(Too Close Threshold => $tooCloseThreshold)"

internal fun FaceSettings.describeTooFarThreshold() =
    "(Too Far Away Threshold => $tooFarAwayThreshold)"
