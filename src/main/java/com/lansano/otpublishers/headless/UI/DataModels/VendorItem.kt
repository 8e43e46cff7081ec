/*
 * Holds a vendor's fixed id and name with a reassignable consent state.
 */
package com.lansano.otpublishers.headless.UI.DataModels

data class VendorItem(
    val id: String,
    val name: String,
    var consentState: VendorConsentState
)
