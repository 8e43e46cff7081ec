package errors

import exceptions.SdkException

/**
 * Base of the kit's own errors, the ones its error flow passes on unchanged.
 */
open class CaptureException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/** A failed conversion to a bitmap, reported as CameraThrowableFactory's SdkException 5004. */
typealias BitmapConversionException = SdkException
