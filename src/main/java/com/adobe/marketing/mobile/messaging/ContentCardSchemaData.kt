package com.adobe.marketing.mobile.messaging

/**
 * A content card's schema data, held under the proposition item it came from.
 */
internal class ContentCardSchemaData(val parent: Parent) {
    /**
     * The proposition item; a card without a proposition reference has no proposition to key it.
     */
    class Parent(val propositionReference: Proposition?) {
        val proposition: Proposition
            get() = propositionReference!!
    }

    class Proposition(val activityId: String)
}
