package com.lansano.otpublishers.headless.Public.DataModel

import android.graphics.drawable.Drawable

/**
 * What the host app sets for the consent UI: pcLogo is the logo shown when the logo is not loaded
 * from its URL (offline data, or offline device).
 */
class OTConfiguration {
    var pcLogo: Drawable? = null
}
