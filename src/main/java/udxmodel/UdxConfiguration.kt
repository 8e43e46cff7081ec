/*
 * Collects capture settings through a fluent builder and freezes them into an immutable data
 * class. Every builder field starts null. Each with-method sets one field and returns the same
 * builder, so calls may come in any order and a repeated call keeps the last value.
 */
package udxmodel

/**
 * Settings of one capture. Times are in seconds. A value left unset stays null and the kit's
 * settings builders give their own default for it.
 */
data class UdxConfiguration(
    val licenseKey: String?,
    val panThreshold: Float?,
    val tiltThreshold: Float?,
    val rollThreshold: Float?,
    val timeToCapture: Float?,
    val captureDelay: Float?,
    val captureTimeout: Float?,
    val maxEyeDistance: Float?,
    val minEyeDistance: Float?,
    val eyesClosedThreshold: Float?,
    val irisQualityThreshold: Float?,
    val faceQualityThreshold: Float?,
    val faceCropMarginsHorizontal: Int?,
    val faceCropMarginsVertical: Int?,
) {
    /**
     * The builder is mutable and not synchronized. Each build call makes a new value from the
     * fields as they stand.
     */
    class Builder {
        private var licenseKey: String? = null
        private var panThreshold: Float? = null
        private var tiltThreshold: Float? = null
        private var rollThreshold: Float? = null
        private var timeToCapture: Float? = null
        private var captureDelay: Float? = null
        private var captureTimeout: Float? = null
        private var maxEyeDistance: Float? = null
        private var minEyeDistance: Float? = null
        private var eyesClosedThreshold: Float? = null
        private var irisQualityThreshold: Float? = null
        private var faceQualityThreshold: Float? = null
        private var faceCropMarginsHorizontal: Int? = null
        private var faceCropMarginsVertical: Int? = null

        /**
         * The with-methods take only non-null values, so a field that has been set cannot be put
         * back to null through the builder.
         */
        fun withLicenseKey(value: String) = apply { licenseKey = value }
        fun withPanThreshold(value: Float) = apply { panThreshold = value }
        fun withTiltThreshold(value: Float) = apply { tiltThreshold = value }
        fun withRollThreshold(value: Float) = apply { rollThreshold = value }
        fun withTimeToCapture(value: Float) = apply { timeToCapture = value }
        fun withCaptureDelay(value: Float) = apply { captureDelay = value }
        fun withCaptureTimeout(value: Float) = apply { captureTimeout = value }
        /**
         * CaptureView uses maxEyeDistance as the too-close threshold and minEyeDistance as the
         * too-far-away threshold.
         */
        fun withMaxEyeDistance(value: Float) = apply { maxEyeDistance = value }
        fun withMinEyeDistance(value: Float) = apply { minEyeDistance = value }
        fun withEyesClosedThreshold(value: Float) = apply { eyesClosedThreshold = value }
        fun withIrisQualityThreshold(value: Float) = apply { irisQualityThreshold = value }
        fun withFaceQualityThreshold(value: Float) = apply { faceQualityThreshold = value }
        /**
         * The margins are Int percentages, unlike the Float thresholds. CaptureView passes them on
         * as the cropped face's horizontal and vertical margin percentages.
         */
        fun withFaceCropMarginsHorizontal(value: Int) = apply { faceCropMarginsHorizontal = value }
        fun withFaceCropMarginsVertical(value: Int) = apply { faceCropMarginsVertical = value }

        /**
         * The arguments are positional, so reordering either this list or the constructor
         * parameters would silently swap values of the same type, such as the Float thresholds.
         */
        fun build() = UdxConfiguration(
            licenseKey, panThreshold, tiltThreshold, rollThreshold, timeToCapture, captureDelay,
            captureTimeout, maxEyeDistance, minEyeDistance, eyesClosedThreshold,
            irisQualityThreshold, faceQualityThreshold, faceCropMarginsHorizontal,
            faceCropMarginsVertical,
        )
    }
}
