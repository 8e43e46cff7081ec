/*
 * Holds the face-capture configuration: ML Kit detector modes, minimum face size, timing in
 * milliseconds, crop margins and image-quality thresholds. A CaptureSettings can come straight
 * from its constructor defaults or from CaptureSettingsBuilder. The builder's setters take
 * nullable values, fall back to the same defaults on null, and return the builder for chaining.
 * build then copies every field into a new instance. The defaults appear three times: in the
 * constructor, in the builder fields and in the setter fallbacks. Changing one default means
 * changing all three.
 */
package face.capture.model

import android.graphics.Rect
import android.util.SizeF
import com.google.mlkit.vision.face.FaceDetectorOptions

/**
 * All properties are var, so a built instance can still be changed afterwards; previewSize,
 * frameRect and isFrontCamera start as null.
 */
data class CaptureSettings(
    var contourMode: Int = FaceDetectorOptions.CONTOUR_MODE_ALL,
    var classificationMode: Int = FaceDetectorOptions.CLASSIFICATION_MODE_ALL,
    var landmarkMode: Int = FaceDetectorOptions.LANDMARK_MODE_ALL,
    var performanceMode: Int = FaceDetectorOptions.PERFORMANCE_MODE_FAST,
    var minFaceSize: Float = 0.8f,
    var timeoutMillis: Long = 60000,
    var timeToCaptureMillis: Long = 300,
    var initialDelayMillis: Long = 1000,
    var previewSize: SizeF? = null,
    var frameRect: Rect? = null,
    var isFrontCamera: Boolean? = null,
    var croppedFaceHorizontalMarginsPercentage: Int = 5,
    var croppedFaceVerticalMarginsPercentage: Int = 12,
    var imageLuminosityThreshold: Float = 0.3f,
    var imageSharpnessThreshold: Float = 0.3f,
    var isTrackingEnable: Boolean = false,
) {
    /**
     * Only the margin, threshold and timing fields are assigned by methods here, so the detector
     * modes, minFaceSize, previewSize, frameRect, isFrontCamera and isTrackingEnable reach build
     * with their initial values.
     */
    class CaptureSettingsBuilder {
        private var contourMode: Int = FaceDetectorOptions.CONTOUR_MODE_ALL
        private var classificationMode: Int = FaceDetectorOptions.CLASSIFICATION_MODE_ALL
        private var landmarkMode: Int = FaceDetectorOptions.LANDMARK_MODE_ALL
        private var performanceMode: Int = FaceDetectorOptions.PERFORMANCE_MODE_FAST
        private var minFaceSize: Float = 0.8f
        private var timeoutMillis: Long = 60000
        private var timeToCaptureMillis: Long = 300
        private var initialDelayMillis: Long = 1000
        private var previewSize: SizeF? = null
        private var frameRect: Rect? = null
        private var isFrontCamera: Boolean? = null
        private var croppedFaceHorizontalMarginsPercentage: Int = 5
        private var croppedFaceVerticalMarginsPercentage: Int = 12
        private var imageLuminosityThreshold: Float = 0.3f
        private var imageSharpnessThreshold: Float = 0.3f
        private var isTrackingEnable: Boolean = false

        /**
         * Stores the whole-number percentage as given, with no range check; null restores 5.
         */
        fun setCroppedFaceHorizontalMarginsPercentage(croppedFaceHorizontalMarginsPercentage: Int?): CaptureSettingsBuilder {
            this.croppedFaceHorizontalMarginsPercentage = croppedFaceHorizontalMarginsPercentage ?: 5
            return this
        }

        fun setCroppedFaceVerticalMarginsPercentage(croppedFaceVerticalMarginsPercentage: Int?): CaptureSettingsBuilder {
            this.croppedFaceVerticalMarginsPercentage = croppedFaceVerticalMarginsPercentage ?: 12
            return this
        }

        /**
         * The threshold is stored as given, with no range check; null restores 0.3.
         */
        fun setImageLuminosityThreshold(imageLuminosityThreshold: Float?): CaptureSettingsBuilder {
            this.imageLuminosityThreshold = imageLuminosityThreshold ?: 0.3f
            return this
        }

        fun setImageSharpnessThreshold(imageSharpnessThreshold: Float?): CaptureSettingsBuilder {
            this.imageSharpnessThreshold = imageSharpnessThreshold ?: 0.3f
            return this
        }

        // Input is in seconds
        fun setInitialDelayMillis(initialDelaySeconds: Float?): CaptureSettingsBuilder {
            // Multiplies seconds by 1000 and truncates toward zero: 1.5 gives 1500 and 0.0004
            // gives 0. Null gives the 1000 ms default.
            this.initialDelayMillis = initialDelaySeconds?.let {
                (initialDelaySeconds * 1_000).toLong()
            } ?: 1000
            return this
        }

        // Input is in seconds
        fun setTimeoutMillis(timeoutSeconds: Float?): CaptureSettingsBuilder {
            // Uses the same conversion as the initial delay: 90 seconds becomes 90000 ms, and null
            // keeps 60000.
            this.timeoutMillis = timeoutSeconds?.let {
                (timeoutSeconds * 1_000).toLong()
            } ?: 60000
            return this
        }

        // Input is in seconds
        fun setTimeToCaptureMillis(timeToCaptureSeconds: Float?): CaptureSettingsBuilder {
            // 0.25 seconds becomes 250 ms; null keeps 300.
            this.timeToCaptureMillis = timeToCaptureSeconds?.let {
                (timeToCaptureSeconds * 1_000).toLong()
            } ?: 300
            return this
        }

        /**
         * Each call creates a new CaptureSettings from the builder's current state. One builder
         * can therefore produce several instances, and later setter calls do not change results
         * already built.
         */
        fun build(): CaptureSettings = CaptureSettings(
            contourMode = this.contourMode,
            classificationMode = this.classificationMode,
            landmarkMode = this.landmarkMode,
            performanceMode = this.performanceMode,
            minFaceSize = this.minFaceSize,
            timeoutMillis = this.timeoutMillis,
            timeToCaptureMillis = this.timeToCaptureMillis,
            initialDelayMillis = this.initialDelayMillis,
            previewSize = this.previewSize,
            frameRect = this.frameRect,
            isFrontCamera = this.isFrontCamera,
            croppedFaceHorizontalMarginsPercentage = this.croppedFaceHorizontalMarginsPercentage,
            croppedFaceVerticalMarginsPercentage = this.croppedFaceVerticalMarginsPercentage,
            imageLuminosityThreshold = this.imageLuminosityThreshold,
            imageSharpnessThreshold = this.imageSharpnessThreshold,
            isTrackingEnable = this.isTrackingEnable,
        )
    }
}
