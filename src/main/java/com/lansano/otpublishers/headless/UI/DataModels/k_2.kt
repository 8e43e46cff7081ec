package com.lansano.otpublishers.headless.UI.DataModels

/** The consent state of a vendor item. */
enum class k_2 { GRANTED, DENIED }
