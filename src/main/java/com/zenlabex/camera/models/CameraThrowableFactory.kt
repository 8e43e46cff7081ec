/*
 * Builds the SDK's camera errors, each method wrapping a fixed code and message in an
 * SdkException. Codes group by stage: 5000 init, 5001 capture, 5002 flash, 5004 bitmap conversion,
 * 5005 permission.
 */
package com.zenlabex.camera.models

import exceptions.SdkException
import androidx.annotation.Keep

@Keep
object CameraThrowableFactory {

    internal fun createErrorOnInit(throwable: Throwable): SdkException {
        return SdkException(
            code = 5000,
            message = "Binding camera failed",
            throwable
        )
    }

    /**
     * Shares code 5000 with the other init overload but attaches no cause; the integer picks the
     * message, e.g. 2 gives "Maximum cameras in use", and anything outside 1–5 gives "Unknown".
     */
    internal fun createErrorOnInit(cameraInitializationErrorCode: Int): SdkException {
        return SdkException(
            code = 5000,
            message = when (cameraInitializationErrorCode) {
                1 -> "Camera in use"
                2 -> "Maximum cameras in use"
                3 -> "Device policy"
                4 -> "Fatal (device)"
                5 -> "Fatal (service)"
                else -> "Unknown"
            }
        )
    }

    internal fun createErrorOnCapture(throwable: Throwable?): SdkException {
        return SdkException(
            code = 5001,
            message = "Photo capture failed.",
            throwable
        )
    }

    internal fun createErrorFlashNotAvailable(): SdkException {
        return SdkException(5002, "Flash not available.")
    }

    /**
     * A non-null message becomes a new Throwable and wins, so a throwable passed alongside it is
     * dropped; with neither, the cause is null.
     */
    internal fun createErrorOnConvertingToBitmap(message: String? = null, throwable: Throwable? = null): SdkException {
        return SdkException(
            code = 5004,
            message = "Converting ImageProxy to Bitmap failed.",
            message?.let { Throwable(it) } ?: throwable
        )
    }

    /**
     * Unlike the other methods this one is not internal, so code outside the module can call it.
     */
    fun createCameraPermissionMissing(): SdkException{
        return SdkException(
            code = 5005,
            message = "Camera Permission is required."
        )
    }
}
