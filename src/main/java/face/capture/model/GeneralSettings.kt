/*
 * Holds the license key and the number of captures. The builder leaves licenseKey null until
 * setLicenseKey is called and starts totalCaptures at 1.
 */
package face.capture.model

data class GeneralSettings(
    val licenseKey: String?,
    val totalCaptures: Int,
) {
    class GeneralSettingsBuilder {
        private var licenseKey: String? = null
        private var totalCaptures: Int = 1

        fun setLicenseKey(licenseKey: String): GeneralSettingsBuilder {
            this.licenseKey = licenseKey
            return this
        }

        fun setTotalCaptures(totalCaptures: Int): GeneralSettingsBuilder {
            // Rejects 0 and negative values before assigning, so a failed call leaves the previous
            // value in place.
            if (totalCaptures < 1) {
                throw IllegalArgumentException("Total captures must be greater than 0")
            }
            this.totalCaptures = totalCaptures
            return this
        }

        fun build(): GeneralSettings = GeneralSettings(
            licenseKey = this.licenseKey,
            totalCaptures = this.totalCaptures,
        )
    }
}
