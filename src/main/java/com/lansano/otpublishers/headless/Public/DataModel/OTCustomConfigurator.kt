package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** A resource that may be fetched through the app's proxy domain. */
sealed class OTProxyType(val url: URL) {
    class PCLogo(url: URL) : OTProxyType(url)
}

/**
 * The host app's proxy domain for the SDK's downloads. None is configured here, so there is no
 * proxy URL and resources are fetched from their own URL.
 */
object OTCustomConfigurator {
    @JvmStatic
    fun getProxyDomainURLString(type: OTProxyType): String? = null
}
