package face.analysis

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Computes a luminance score from a bitmap.
 * The score is a float between 0 and 1 representing the brightness quality.
 * Combines mean luminance and contrast (standard deviation) into a single score.
 */
fun Bitmap.computeLuminanceScore(): Float {
    val width = this.width
    val height = this.height
    // One Int per pixel, so memory grows with the bitmap: 1920x1080 needs 2,073,600 entries, about
    // 8 MB.
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)

    // The Int total feeds only the integer mean; luminanceSum keeps the Double sum for the
    // normalized mean.
    var totalLuminance = 0
    var luminanceSum = 0.0
    for (pixel in pixels) {
        val red = Color.red(pixel)
        val green = Color.green(pixel)
        val blue = Color.blue(pixel)

        // Calculate the luminance using a standard formula
        val luminance = (0.299 * red + 0.587 * green + 0.114 * blue).toInt()
        totalLuminance += luminance
        luminanceSum += luminance.toDouble()
    }

    // Integer mean luminance across all the pixels, used as the reference for the contrast
    val meanLuminance = totalLuminance / pixels.size

    // Normalize mean luminance (0-255) to 0-1 scale
    val normalizedMean = luminanceSum / pixels.size.toDouble() / 255.0

    // Calculate standard deviation (contrast)
    var variance = 0.0
    // Luminance is recomputed per pixel, and the spread is measured around the truncated integer
    // mean.
    for (pixel in pixels) {
        val luminance = (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel)).toInt()
        variance += (luminance - meanLuminance).toDouble().pow(2)
    }
    variance /= pixels.size.toDouble()
    // Spread peaks near 127.5 for a half-black, half-white image, so dividing by 128 keeps it at
    // or below 1.
    val stdDev = sqrt(variance)

    // Normalize stdDev (typically 0-128) to 0-1 scale
    val normalizedStdDev = stdDev / 128.0

    // Combine: favor images with good brightness AND contrast
    // Score = (0.5 * normalized_mean) + (0.5 * normalized_stdDev), capped at 1.0
    val score = (normalizedMean * 0.5 + normalizedStdDev * 0.5).coerceAtMost(1.0)

    // Example: a uniform grey of 128 gives mean 0.502, stdDev 0 and a score of about 0.25.
    return score.toFloat()
}

/**
 * Computes a blur/sharpness score from a bitmap.
 * The score is a float between 0 and 1 representing the sharpness quality.
 * Laplacian variance: higher variance = sharper image.
 * Lower variance = blurrier = lower score.
 */
fun Bitmap.computeBlurScore(maxVariance: Double = 5000.0): Float {
    // Saturation 0 makes R, G and B equal, so reading only the red channel yields the grey value.
    val grayscale: Bitmap = toGrayscale()
    val width = grayscale.width
    val height = grayscale.height
    val pixels = IntArray(width * height)
    grayscale.getPixels(pixels, 0, width, 0, 0, width, height)

    // Compute Laplacian variance across the image
    var sum = 0.0
    var sumSq = 0.0
    // The one-pixel border is skipped because the 3x3 kernel needs every neighbour; below 3x3,
    // count stays 0 and the result is NaN.
    var count = 0

    // Apply a simple Laplacian filter
    for (y in 1 until height - 1) {
        for (x in 1 until width - 1) {
            val center = Color.red(pixels[y * width + x])
            val top = Color.red(pixels[(y - 1) * width + x])
            val bottom = Color.red(pixels[(y + 1) * width + x])
            val left = Color.red(pixels[y * width + (x - 1)])
            val right = Color.red(pixels[y * width + (x + 1)])
            val tl = Color.red(pixels[(y - 1) * width + (x - 1)])
            val tr = Color.red(pixels[(y - 1) * width + (x + 1)])
            val bl = Color.red(pixels[(y + 1) * width + (x - 1)])
            val br = Color.red(pixels[(y + 1) * width + (x + 1)])
            // Kernel weights sum to zero, so flat areas give 0; values span -2040 to 2040, and
            // their square fits in an Int.
            val laplacian = (-tl - top - tr - left + 8 * center - right - bl - bottom - br)
            sum += laplacian.toDouble()
            sumSq += (laplacian * laplacian).toDouble()
            count++
        }
    }

    // Calculate variance
    val mean = sum / count
    // Variance as E[x²] − E[x]²; with the default 5000, a variance of 2500 scores 0.5 and anything
    // from 5000 up scores 1.0.
    val variance = (sumSq / count) - (mean * mean)

    // Normalize variance to 0 to 1 range
    return (variance / maxVariance).coerceAtMost(1.0).toFloat()
}

// Helper to convert bitmap to grayscale
fun Bitmap.toGrayscale(): Bitmap {
    // Returns a new ARGB_8888 bitmap the caller owns; the receiver is left unchanged.
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val c = Canvas(result)
    val paint = Paint()
    val matrix = ColorMatrix()
    matrix.setSaturation(0f)
    paint.colorFilter = ColorMatrixColorFilter(matrix)
    c.drawBitmap(this, 0f, 0f, paint)
    return result
}

/**
 * Crops a bitmap around a Rect with optional horizontal and vertical margins.
 * @receiver The original image
 * @param rect The rectangle to crop (typically face bounding box)
 * @param marginPercentH Horizontal margin as percentage of rect width (e.g., 10 = 10%)
 * @param marginPercentV Vertical margin as percentage of rect height (e.g., 5 = 5%)
 */
fun Bitmap.cropWithMargin(rect: Rect, marginPercentH: Int, marginPercentV: Int): Bitmap {
    val marginPercentageH: Float = marginPercentH / 100f
    val marginPercentageV: Float = marginPercentV / 100f
    // Margins truncate toward zero: 10% of a 95 px width gives 9 px.
    val marginHorizontalPx: Int = (rect.width() * marginPercentageH).toInt()
    val marginVerticalPx: Int = (rect.height() * marginPercentageV).toInt()

    val cropLeft: Int = if (rect.left - marginHorizontalPx > 0) rect.left - marginHorizontalPx else 0
    val cropTop: Int = if (rect.top - marginVerticalPx > 0) rect.top - marginVerticalPx else 0
    // Example: a 200 px bitmap, rect left 50 and width 100, 10% margin: 170 < 200, so width is 120
    // from cropLeft 40. The part of a rect that lies left of or above the bitmap is left out.
    val cropWidth: Int = if (rect.left + rect.width() + marginHorizontalPx * 2 < width) rect.width() + marginHorizontalPx * 2 + minOf(rect.left, 0) else width - cropLeft
    val cropHeight: Int = if (rect.top + rect.height() + marginVerticalPx * 2 < height) rect.height() + marginVerticalPx * 2 + minOf(rect.top, 0) else height - cropTop

    // createBitmap throws IllegalArgumentException if the region reaches past the bitmap.
    return Bitmap.createBitmap(this, cropLeft, cropTop, cropWidth, cropHeight)
}
