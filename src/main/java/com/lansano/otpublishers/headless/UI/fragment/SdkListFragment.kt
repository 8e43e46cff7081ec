package com.lansano.otpublishers.headless.UI.fragment

import androidx.fragment.app.Fragment
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.PreferenceActionListener

/**
 * The SDK list screen as the preference centre prepares it: its configuration, SDK and listener.
 * The preference centre does not show it.
 */
class SdkListFragment : Fragment() {
    var otConfiguration: OTConfiguration? = null
    var listener: PreferenceActionListener? = null
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null
}
