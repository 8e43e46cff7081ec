/*
 * Wraps raw YUV bytes in a YuvImage with default row strides.
 */
package image

import android.graphics.YuvImage

fun ByteArray.toYuvImage(width: Int, height: Int, format: Int): YuvImage = YuvImage(this, format, width, height, null)
