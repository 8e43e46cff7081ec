/*
 * Wraps a CameraX frame's media image, with its rotation, into an ML Kit InputImage, and throws
 * the conversion error when the proxy holds no image.
 */
package face.analysis

import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.zenlabex.facemlkit.models.FaceCaptureThrowableFactory

internal fun ImageProxy.convertToFaceImage(): InputImage {
    return imageInfo
        .rotationDegrees
        .let { rotation ->
            image?.let { image ->
                InputImage.fromMediaImage(image, rotation)
            } ?: run {
                throw FaceCaptureThrowableFactory.createErrorOnConvertingImage()
            }
        }
}
