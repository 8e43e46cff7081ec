package com.lansano.otpublishers.headless.Public.DataModel

import java.net.URL

/** A resource that may be fetched through the app's proxy domain. */
sealed class OTProxyType(val url: URL) {
    class PCLogo(url: URL) : OTProxyType(url)
}

/**
 * The host app's proxy domain for the SDK's downloads: with one set, a resource URL is rewritten to
 * that host; without one there is no proxy URL.
 */
object OTCustomConfigurator {
    @JvmStatic
    var proxyDomain: String? = null

    @JvmStatic
    fun getProxyDomainURLString(type: OTProxyType): String? {
        val domain = proxyDomain
        if (domain.isNullOrEmpty()) return null
        return URL(type.url.protocol, domain, type.url.port, type.url.file).toString()
    }
}
