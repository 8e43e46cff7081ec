package com.lansano.otpublishers.headless.UI.DataModels

/** The consent state of an SDK item. */
enum class SDKConsentState { GRANTED, DENIED }
