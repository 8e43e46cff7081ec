package com.adobe.marketing.mobile.messaging

import com.adobe.marketing.mobile.AdobeCallback
import com.adobe.marketing.mobile.Event
import rulesengine.RulesEvaluator

/**
 * A no-op implementation of [RulesEvaluator] which evaluates no rules and hands the callback on.
 */
internal class NoOpRulesEvaluator : RulesEvaluator {
    override fun evaluate(event: Event, revaluableRules: List<*>, callback: AdobeCallback<*>) {
        // Hands the callback straight to CallbackUtils.complete; no rule in revaluableRules is
        // ever looked at.
        CallbackUtils.complete(callback)
    }
}
