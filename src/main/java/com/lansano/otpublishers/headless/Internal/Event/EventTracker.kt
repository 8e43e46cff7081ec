package com.lansano.otpublishers.headless.Internal.Event

import android.util.Log
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * One UI event: its type code and, for interaction events, what the user did.
 */
class TrackingEvent(val type: Int) {
    var interactionType: String? = null
}

/**
 * Logs each event fired by the consent UI.
 */
class EventTracker {
    fun track(event: TrackingEvent) {
        OTLogger.log("OTEventTracker", Log.DEBUG, "event ${event.type} ${event.interactionType ?: ""}")
    }
}
