/*
 * Maps a rectangle from camera image coordinates onto preview coordinates, scaling each axis and
 * mirroring horizontally for a front-facing camera.
 */
package image

import android.graphics.Rect
import android.graphics.RectF
import android.util.SizeF

fun Rect.mapRightEdge(previewWidth: Float, scale: Float, isFrontFacing: Boolean): Float {
    // Mirroring swaps the edges, so the image's left edge becomes the preview's right edge.
    return if (isFrontFacing) previewWidth - left * scale else right * scale
}

fun Rect.mapLeftEdge(previewWidth: Float, scale: Float, isFrontFacing: Boolean): Float {
    return if (isFrontFacing) previewWidth - right * scale else left * scale
}

fun Rect.mapRect(previewSize: SizeF, imageSize: SizeF, rotationDegrees: Int, isFrontFacing: Boolean): Rect = when (rotationDegrees) {
    0, 180 -> {
        val scaleX = previewSize.width / imageSize.width
        val scaleY = previewSize.height / imageSize.height
        scaleX to scaleY
    }
    else -> {
        val scaleX = previewSize.width / imageSize.height
        val scaleY = previewSize.height / imageSize.width
        scaleX to scaleY
    }
}.let { (scaleX, scaleY) ->
    RectF(
        mapLeftEdge(previewSize.width, scaleX, isFrontFacing),
        top * scaleY,
        mapRightEdge(previewSize.width, scaleX, isFrontFacing),
        bottom * scaleY
    )
        .run { Rect().also { roundOut(it) } }
}
