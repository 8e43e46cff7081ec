/*
 * Builds the FaceCaptureException values for face-capture failures, each factory fixing a numeric
 * code (4001 to 4015, or 4099 for unknown) and a message. The pose, quality, closed-eye and
 * distance factories attach the cropped face data. Their cause is a Throwable whose message, from
 * getValueAndThreshold, pairs the measured value with the configured threshold. The other
 * factories carry a caller's throwable as cause, a bitmap, or only code and message, and
 * createErrorOnAnalysis can pass an existing exception through.
 */
package com.zenlabex.facemlkit.models

import face.analysis.describeCaptureThresholds
import face.analysis.describeEyeOpenThreshold
import face.analysis.describeEyeProbabilities
import face.analysis.describeEyesDistance
import face.analysis.describeHeadPose
import face.analysis.describeHeadPoseThresholds
import face.analysis.describeImageQuality
import face.analysis.describeTooCloseThreshold
import face.analysis.describeTooFarThreshold
import android.graphics.Bitmap
import androidx.annotation.Keep
import face.capture.model.CaptureSettings
import face.capture.model.FaceCaptureException
import face.capture.model.FaceData
import face.capture.model.FaceSettings

@Keep
object FaceCaptureThrowableFactory {

    /**
     * Both arguments are already-formatted descriptions, so the result reads like "Value is: A,
     * Threshold is: B".
     */
    private fun getValueAndThreshold(value: String, threshold: String) =
        String.format("Value is: %s, Threshold is: %s", value, threshold)

    /**
     * Code 4005. The cause message compares the head pose from the face properties with the pose
     * thresholds, keeping diagnostics out of the user-facing message.
     */
    fun createErrorBadPose(
        faceData: FaceData,
        faceSettings: FaceSettings
    ): FaceCaptureException = FaceCaptureException(
        4005,
        "The person must rotate the head slowly and face forward.",
        faceData.croppedFaceData, Throwable(
            getValueAndThreshold(
                faceData.properties.describeHeadPose(),
                faceSettings.describeHeadPoseThresholds()
            )
        )
    )

    /**
     * Code 4009. Unlike the other face checks, the threshold text here also depends on the capture
     * settings.
     */
    fun createErrorBadQuality(
        faceData: FaceData,
        faceSettings: FaceSettings,
        captureSettings: CaptureSettings
    ): FaceCaptureException = FaceCaptureException(
        4009,
        "Quality is low, try improving light conditions.",
        faceData.croppedFaceData,
        Throwable(
            getValueAndThreshold(
                faceData.properties.describeImageQuality(),
                faceSettings.describeCaptureThresholds(captureSettings)
            )
        )
    )

    /**
     * Code 4008. Compares the eye-open probabilities with the eye-open threshold.
     */
    fun createErrorClosedEyes(
        faceData: FaceData,
        faceSettings: FaceSettings
    ): FaceCaptureException = FaceCaptureException(
        4008,
        "Make sure the person have both eyes open.",
        faceData.croppedFaceData,
        Throwable(
            getValueAndThreshold(
                faceData.properties.describeEyeProbabilities(),
                faceSettings.describeEyeOpenThreshold()
            )
        )
    )

    /**
     * Code 4015. The named cause argument skips the image parameter, and e stays null when there
     * is no underlying error.
     */
    fun createErrorCroppingBitmap(
        e: Throwable? = null
    ): FaceCaptureException = FaceCaptureException(
        4015,
        "Error cropping bitmap.",
        cause = e
    )

    fun createErrorMoreThanOneFaceDetected(): FaceCaptureException =
        FaceCaptureException(
            4003,
            "There are too many faces in the frame."
        )

    /**
     * Code 4004. Attaches the passed bitmap rather than cropped face data.
     */
    fun createErrorNoFaceInFrame(bitmap: Bitmap): FaceCaptureException =
        FaceCaptureException(
            4004,
            "No faces were detected inside the frame.",
            bitmap
        )

    fun createErrorNoFacesDetected(): FaceCaptureException = FaceCaptureException(
        4002,
        "No faces were detected."
    )

    /**
     * An incoming FaceCaptureException is returned unchanged and keeps its own code. Anything
     * else, including null, becomes code 4011 with e as cause.
     */
    fun createErrorOnAnalysis(e: Throwable?): FaceCaptureException =
        if (e is FaceCaptureException) e
        else FaceCaptureException(
            4011,
            "Face Detector throw an exception,", cause = e
        )

    fun createErrorOnConvertingImage(): FaceCaptureException =
        FaceCaptureException(
            4010,
            "Media Image from ImageProxy is null."
        )

    fun createErrorRequest(e: Throwable?): FaceCaptureException =
        FaceCaptureException(
            4013,
            "Error retrieving faces from Bitmap.", cause = e
        )

    fun createErrorRequestCancelled(): FaceCaptureException = FaceCaptureException(
        4012,
        "Face Detector was cancelled."
    )

    /**
     * Code 4001. Integer division truncates, so 15500 ms shows as 15 sec and anything under 1000
     * ms as 0 sec.
     */
    fun createErrorTimeout(timeoutMillis: Long): FaceCaptureException = FaceCaptureException(
        4001,
        "Maximum time to capture exceeded, please start capture again. Max: ${timeoutMillis / 1000} sec."
    )

    /**
     * Code 4006. The too-close and too-far errors both report the eye distance and differ only in
     * threshold and code.
     */
    fun createErrorTooClose(
        faceData: FaceData,
        faceSettings: FaceSettings
    ): FaceCaptureException = FaceCaptureException(
        4006,
        "The person is too close, move the phone away.",
        faceData.croppedFaceData,
        Throwable(
            getValueAndThreshold(
                faceData.properties.describeEyesDistance(),
                faceSettings.describeTooCloseThreshold()
            )
        )
    )

    fun createErrorTooFarAway(
        faceData: FaceData,
        faceSettings: FaceSettings
    ): FaceCaptureException = FaceCaptureException(
        4007,
        "The person is too far away.",
        faceData.croppedFaceData,
        Throwable(
            getValueAndThreshold(
                faceData.properties.describeEyesDistance(),
                faceSettings.describeTooFarThreshold()
            )
        )
    )

    /**
     * Code 4014. The message comes from the caller instead of a fixed text.
     */
    fun createLicenseError(message: String, e: Throwable? = null): FaceCaptureException =
        FaceCaptureException(
            4014,
            message, cause = e
        )

    fun createUnknownError(message: String, e: Throwable? = null): FaceCaptureException =
        FaceCaptureException(
            4099,
            message, cause = e
        )

}
