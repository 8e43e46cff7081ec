package util

/**
 * Decodes a license key into its JSON content. The kit's key format and secret are not part of
 * this code, so no key can be decoded: every call fails, and the license check refuses every key.
 */
object LicenseDecoder {
    fun decode(licenseKey: String, secret: String?): String =
        throw IllegalStateException("License keys cannot be decoded: no license secret is available")
}
