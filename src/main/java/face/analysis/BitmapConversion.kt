/*
 * Converts an InputImage to a Bitmap from its media image, and throws the conversion error when no
 * bitmap results.
 */
package face.analysis

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.zenlabex.facemlkit.models.FaceCaptureThrowableFactory
import image.toBitmap

internal fun InputImage.toBitmap(): Bitmap {
    val bitmap = mediaImage?.toBitmap()

    return if (bitmap != null) {
        bitmap
    } else {
        throw FaceCaptureThrowableFactory.createErrorOnConvertingImage()
    }
}
