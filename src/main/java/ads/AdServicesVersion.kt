package ads

import android.os.Build
import android.os.ext.SdkExtensions

internal object AdServicesVersion {
    /**
     * The AdServices extension version on Android S (the S extension level), 0 before S.
     */
    fun adServicesVersionS(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        } else {
            0
        }
}
