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
 * Keeps the events fired by the consent UI, in order, and logs each one.
 */
class EventTracker {
    val events = mutableListOf<TrackingEvent>()

    fun track(event: TrackingEvent) {
        events.add(event)
        OTLogger.log("OTEventTracker", Log.DEBUG, "event ${event.type} ${event.interactionType ?: ""}")
    }
}
