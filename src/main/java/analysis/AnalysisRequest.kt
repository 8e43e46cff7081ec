package analysis

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy

/**
 * One kind of analysis run on camera frames. Each syncAnalysis returns once the frame is analysed,
 * true when it succeeded.
 */
interface AnalysisRequest {
    val requestID: String

    fun syncAnalysis(imageProxy: ImageProxy): Boolean

    fun syncAnalysis(bitmap: Bitmap, rotationDegrees: Int): Boolean

    fun cancelAndRelease()
}
