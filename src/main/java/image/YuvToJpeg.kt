/*
 * Compresses a whole YuvImage to JPEG bytes at quality 100, throwing instead of returning data
 * when compression fails.
 */
package image

import android.graphics.Rect
import android.graphics.YuvImage
import com.zenlabex.camera.models.CameraThrowableFactory
import java.io.ByteArrayOutputStream

/**
 * Compress Yuv format image to jpeg.
 */
fun YuvImage.yuvToJpeg(): ByteArray = ByteArrayOutputStream()
    .also {
        if (!compressToJpeg(Rect(0, 0, width, height), 100, it)) {
            throw CameraThrowableFactory.createErrorOnConvertingToBitmap("YuvImage, compressing to JPEG failed")
        }
    }
    .toByteArray()
