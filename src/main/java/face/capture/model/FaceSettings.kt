/*
 * Holds the per-face acceptance thresholds for yaw, pitch, roll, too close, too far away and eyes
 * open, plus the maximum number of faces. FaceSettingsBuilder sets each value through a nullable
 * setter that returns the builder for chaining. build copies the values into a new FaceSettings.
 */
package face.capture.model

data class FaceSettings(
    var yawThreshold: Float = 12f,
    var pitchThreshold: Float = 10f,
    var rollThreshold: Float = 12f,
    var tooCloseThreshold: Float = 120f,
    var tooFarAwayThreshold: Float = 55f,
    var eyesOpenThreshold: Float = 0.7f,
    var maxFaceCount: Int = 1,
) {

    /**
     * Every field has a setter, and passing null resets that field to its default rather than
     * keeping the previous value. For example, setYawThreshold(20f).setYawThreshold(null) ends at
     * 12.
     */
    class FaceSettingsBuilder {

        private var yawThreshold: Float = 12f
        private var pitchThreshold: Float = 10f
        private var rollThreshold: Float = 12f
        private var tooCloseThreshold: Float = 120f
        private var tooFarAwayThreshold: Float = 55f
        private var eyesOpenThreshold: Float = 0.7f
        private var maxFaceCount: Int = 1

        fun setEyesOpenThreshold(eyesOpenThreshold: Float?): FaceSettingsBuilder {
            this.eyesOpenThreshold = eyesOpenThreshold ?: 0.7f
            return this
        }

        /**
         * No range check is made, so 0 or a negative count is stored as given; null restores 1.
         */
        fun setMaxFaceCount(maxFaceCount: Int?): FaceSettingsBuilder {
            this.maxFaceCount = maxFaceCount ?: 1
            return this
        }

        fun setPitchThreshold(pitchThreshold: Float?): FaceSettingsBuilder {
            this.pitchThreshold = pitchThreshold ?: 10f
            return this
        }

        fun setRollThreshold(rollThreshold: Float?): FaceSettingsBuilder {
            this.rollThreshold = rollThreshold ?: 12f
            return this
        }

        /**
         * The default of 120 is kept in three places: this fallback, the builder field and the
         * constructor. All three must match.
         */
        fun setTooCloseThreshold(tooCloseThreshold: Float?): FaceSettingsBuilder {
            this.tooCloseThreshold = tooCloseThreshold ?: 120f
            return this
        }

        fun setTooFarAwayThreshold(tooFarAwayThreshold: Float?): FaceSettingsBuilder {
            this.tooFarAwayThreshold = tooFarAwayThreshold ?: 55f
            return this
        }

        fun setYawThreshold(yawThreshold: Float?): FaceSettingsBuilder {
            this.yawThreshold = yawThreshold ?: 12f
            return this
        }

        fun build(): FaceSettings = FaceSettings(
            yawThreshold = this.yawThreshold,
            pitchThreshold = this.pitchThreshold,
            rollThreshold = this.rollThreshold,
            tooCloseThreshold = this.tooCloseThreshold,
            tooFarAwayThreshold = this.tooFarAwayThreshold,
            eyesOpenThreshold = this.eyesOpenThreshold,
            maxFaceCount = this.maxFaceCount,
        )
    }
}
