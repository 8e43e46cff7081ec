package com.lansano.otpublishers.headless.UI

/**
 * Told how a consent screen closed: 1 after consent was saved, 2 when closed without saving.
 */
interface PreferenceActionListener {
    fun onPreferenceAction(action: Int)
}
