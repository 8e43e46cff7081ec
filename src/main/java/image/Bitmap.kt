/*
 * Bitmap helpers that give a float size and make rotated copies.
 */
package image

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.SizeF

val Bitmap.asSizeF: SizeF
    get() = SizeF(width.toFloat(), height.toFloat())

/**
 * Returns a new filtered bitmap; a 90-degree turn swaps width and height.
 */
fun Bitmap.rotate(degrees: Float): Bitmap = Bitmap.createBitmap(
    this, 0, 0, width, height, Matrix().apply { postRotate(degrees) }, true
)

fun Bitmap.rotateDegrees(degrees: Int): Bitmap = rotate(degrees.toFloat())
