package udxerror

import exceptions.SdkException

/**
 * An error of the face-capture kit on its way to the platform side.
 */
class CaptureError(val cause: Throwable) {
    /**
     * The kit's error code, or 0 for a throwable that carries none.
     */
    fun toPlatformError(): Int = (cause as? SdkException)?.code ?: 0
}
