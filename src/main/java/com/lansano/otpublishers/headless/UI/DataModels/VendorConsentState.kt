package com.lansano.otpublishers.headless.UI.DataModels

/** The consent state of a vendor item. */
enum class VendorConsentState { GRANTED, DENIED }
