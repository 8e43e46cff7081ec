package exceptions

import errors.CaptureException

/**
 * A kit error with its numeric code.
 */
open class SdkException(
    val code: Int,
    message: String,
    cause: Throwable? = null,
) : CaptureException(message, cause)
