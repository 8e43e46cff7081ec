package com.lansano.otpublishers.headless.UI.fragment

import androidx.fragment.app.Fragment
import com.lansano.otpublishers.headless.Internal.Event.EventTracker
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK

/**
 * The vendor list screen as the preference centre prepares it: its tracker, configuration and SDK.
 * The preference centre does not show it.
 */
class VendorsListFragment : Fragment() {
    var eventTracker: EventTracker? = null
    var otConfiguration: OTConfiguration? = null
    var otPublishersHeadlessSDK: OTPublishersHeadlessSDK? = null

    companion object {
        @JvmStatic
        fun newInstance(eventTracker: EventTracker?, otConfiguration: OTConfiguration?): VendorsListFragment? =
            VendorsListFragment().also {
                it.eventTracker = eventTracker
                it.otConfiguration = otConfiguration
            }
    }
}
