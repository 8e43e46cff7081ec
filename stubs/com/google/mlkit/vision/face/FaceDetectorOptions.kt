// Stand-in for ML Kit's face detector options (ML Kit is not served by a registry): keeps the
// modes, minimum face size and tracking flag it is given.
package com.google.mlkit.vision.face

import androidx.annotation.IntDef

/**
 * These options are kept but never read: the FaceDetector stub runs no model and reports only its
 * placed faces. In ML Kit, by contrast, the modes and minimum face size shape what is detected.
 */
class FaceDetectorOptions private constructor(
    val landmarkMode: Int,
    val contourMode: Int,
    val classificationMode: Int,
    val performanceMode: Int,
    val minFaceSize: Float,
    val isTrackingEnabled: Boolean,
) {
    @IntDef(LANDMARK_MODE_NONE, LANDMARK_MODE_ALL)
    @Retention(AnnotationRetention.SOURCE)
    annotation class LandmarkMode

    @IntDef(CONTOUR_MODE_NONE, CONTOUR_MODE_ALL)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ContourMode

    @IntDef(CLASSIFICATION_MODE_NONE, CLASSIFICATION_MODE_ALL)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ClassificationMode

    @IntDef(PERFORMANCE_MODE_FAST, PERFORMANCE_MODE_ACCURATE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PerformanceMode

    class Builder {
        private var landmarkMode = LANDMARK_MODE_NONE
        private var contourMode = CONTOUR_MODE_NONE
        private var classificationMode = CLASSIFICATION_MODE_NONE
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var minFaceSize = 0.1f
        private var trackingEnabled = false

        fun setLandmarkMode(@LandmarkMode mode: Int) = apply { landmarkMode = mode }
        fun setContourMode(@ContourMode mode: Int) = apply { contourMode = mode }
        fun setClassificationMode(@ClassificationMode mode: Int) = apply { classificationMode = mode }
        fun setPerformanceMode(@PerformanceMode mode: Int) = apply { performanceMode = mode }
        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }
        fun enableTracking() = apply { trackingEnabled = true }

        fun build() = FaceDetectorOptions(
            landmarkMode, contourMode, classificationMode, performanceMode, minFaceSize, trackingEnabled
        )
    }

    companion object {
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
        const val CONTOUR_MODE_NONE = 1
        const val CONTOUR_MODE_ALL = 2
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
        const val PERFORMANCE_MODE_FAST = 1
        const val PERFORMANCE_MODE_ACCURATE = 2
    }
}
