package rulesengine

import com.adobe.marketing.mobile.AdobeCallback
import com.adobe.marketing.mobile.Event

/**
 * Evaluates rules against an event and completes the callback when done.
 */
internal interface RulesEvaluator {
    fun evaluate(event: Event, revaluableRules: List<*>, callback: AdobeCallback<*>)
}
