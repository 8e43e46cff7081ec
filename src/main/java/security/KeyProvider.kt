package security

/**
 * Holds the secret that license keys are decoded with. The kit's secret is not part of this code
 * and none is shipped, so it is null.
 */
class KeyProvider private constructor() {
    val licenseSecret: String? = null

    companion object {
        private val instance = KeyProvider()

        fun getInstance(): KeyProvider = instance
    }
}
