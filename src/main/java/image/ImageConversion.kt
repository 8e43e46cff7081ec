/*
 * Converts a YUV_420_888 camera image to a bitmap by packing its cropped planes into an NV21 byte
 * layout, wrapping that as a YuvImage, compressing it to JPEG and decoding the JPEG. toYuvBytes
 * sizes the buffer and calls copyYuvPlanes, which writes luma first and then interleaves both
 * chroma planes after it.
 */
package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import com.zenlabex.camera.models.CameraThrowableFactory

/**
 * Reads [Image] with YUV_420_888 format into a byte buffer.
 */
fun Image.copyYuvPlanes(outputBuffer: ByteArray, offset: Int) {
    if (this.format != ImageFormat.YUV_420_888) {
        throw CameraThrowableFactory.createErrorOnConvertingToBitmap("Image Format not Supported, needs to be ImageFormat.YUV_420_888")
    }

    val imagePlanes = this.planes
    val cropRect = this.cropRect

    for (planeIdx in imagePlanes.indices) {
        val plane = imagePlanes[planeIdx]

        // Luma is copied densely from index 0, while chroma fills every second byte from offset,
        // with plane 2 on even slots and plane 1 on odd ones, which is the V-then-U order of NV21.
        val (outputStride: Int, channelOffset: Int) = when (planeIdx) {
            0 -> 1 to 0
            1 -> 2 to (offset + 1)
            2 -> 2 to offset
            else -> continue
        }
        var outputOffset = channelOffset

        val buffer = plane.buffer
        val rowStride = plane.rowStride
        val pixelStride = plane.pixelStride

        // Chroma is subsampled by two both ways, so its crop is the luma crop halved.
        val planeCrop = if (planeIdx == 0) {
            cropRect
        } else {
            Rect(
                cropRect.left / 2,
                cropRect.top / 2,
                cropRect.right / 2,
                cropRect.bottom / 2
            )
        }

        val planeWidth = planeCrop.width()
        val planeHeight = planeCrop.height()

        val rowBuffer = ByteArray(plane.rowStride)

        // Strided reads stop at the row's last pixel because the final row may end short of
        // rowStride; a width of 320 with pixelStride 2 reads 639 bytes.
        val rowLength = if (pixelStride == 1 && outputStride == 1) {
            planeWidth
        } else {
            (planeWidth - 1) * pixelStride + 1
        }

        for (row in 0 until planeHeight) {
            val position = (planeCrop.top + row) * rowStride + planeCrop.left * pixelStride
            buffer.position(position)

            if (pixelStride == 1 && outputStride == 1) {
                buffer.get(outputBuffer, outputOffset, rowLength)
                outputOffset += rowLength
            } else {
                buffer.get(rowBuffer, 0, rowLength)

                for (col in 0 until planeWidth) {
                    outputBuffer[outputOffset] = rowBuffer[col * pixelStride]
                    outputOffset += outputStride
                }
            }
        }
    }
}

fun Image.toBitmap(): Bitmap = toYuvBytes()
    .toYuvImage(width, height, ImageFormat.NV21)
    .yuvToJpeg()
    .let { BitmapFactory.decodeByteArray(it, 0, it.size) }

fun Image.toYuvBytes(): ByteArray = with(cropRect) {
    val pixelCount = width() * height()
    val pixelSizeBits = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)
    // YUV_420_888 has 12 bits per pixel, so a 640x480 crop needs 460800 bytes, with chroma
    // starting at 307200.
    val outputBuffer = ByteArray(pixelCount * pixelSizeBits / 8)
    copyYuvPlanes(outputBuffer, pixelCount)
    outputBuffer
}
