/*
 * Capture error that passes code, message and cause to SdkException and also carries an optional
 * Bitmap.
 */
package face.capture.model

import android.graphics.Bitmap
import exceptions.SdkException

class FaceCaptureException(
    code: Int,
    message: String,
    val bitmap: Bitmap? = null,
    cause: Throwable? = null,
) : SdkException(
    code = code,
    message = message,
    cause = cause,
) {
    companion object {}
}
