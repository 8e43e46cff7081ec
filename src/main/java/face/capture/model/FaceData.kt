/*
 * Immutable record of one captured face: the full picture, the face's rectangle in it, the cropped
 * face, the capture time and the computed properties.
 */
package face.capture.model

import android.graphics.Bitmap
import android.graphics.Rect
import java.util.Date

data class FaceData(
    val trackingId: Int,
    val pictureData: Bitmap,
    val pictureFaceRect: Rect,
    val croppedFaceData: Bitmap,
    val date: Date,
    val properties: FaceProperties,
) {
    companion object {
        private val TAG = FaceData::class.simpleName ?: ""
    }
}
