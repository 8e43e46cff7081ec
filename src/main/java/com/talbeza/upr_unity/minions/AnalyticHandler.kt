/*
 * Dispatches an analytics event by matching its eventType against AnalyticEventType ids; each
 * branch only prints text, and unmatched types fall to the default text.
 */
package com.talbeza.upr_unity.minions

class AnalyticHandler {

    fun handleAnalyticEvent(analyticEvent: AnalyticEvent) {
        when (analyticEvent.eventType) {
            AnalyticEventType.PageView.id -> {
                println("Handle PAGE VIEW events")
            }
            AnalyticEventType.Event.id -> {
                println("Handle EVENT events")
            }
            else -> {
                print("Handle default events")
            }
        }
    }

}
