package udxmodel

import android.graphics.Bitmap

/**
 * The cropped face images of one finished capture, in the order they were taken.
 */
data class UdxFaceData(val faceImages: List<Bitmap>)
