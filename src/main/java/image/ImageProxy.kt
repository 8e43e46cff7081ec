/*
 * Converts CameraX ImageProxy frames to bitmaps through their media Image and throws when no Image
 * is attached.
 */
package image

import android.graphics.Bitmap
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageProxy
import com.zenlabex.camera.models.CameraThrowableFactory
import errors.BitmapConversionException

/**
 * Returns the bitmap already turned by the frame's rotation, paired with the degrees that were
 * applied.
 */
@Throws(BitmapConversionException::class)
@OptIn(ExperimentalGetImage::class)
fun ImageProxy.toBitmapWithRotation(): Pair<Bitmap, Int> = imageInfo.rotationDegrees
    .let { toBitmap().rotateDegrees(it) to it }

/** Converts an ImageProxy to a bitmap. */
@Throws(BitmapConversionException::class)
@OptIn(ExperimentalGetImage::class)
fun ImageProxy.toBitmap(): Bitmap = image
    ?.toBitmap()
    ?: throw CameraThrowableFactory.createErrorOnConvertingToBitmap("Media Image is null")
