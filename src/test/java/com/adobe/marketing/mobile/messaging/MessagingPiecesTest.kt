/*
 * Unit-tests three small messaging pieces: the no-op rules evaluator, the content card store keyed
 * by activity id, and one error code's name and number.
 */
package com.adobe.marketing.mobile.messaging

import com.adobe.marketing.mobile.AdobeCallback
import com.adobe.marketing.mobile.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class MessagingPiecesTest {
    @Test
    fun noOpRulesEvaluatorCompletesItsCallback() {
        val calls = mutableListOf<Any?>()
        NoOpRulesEvaluator().evaluate(Event(), listOf("rule"), AdobeCallback<Any?> { calls += it })
        // The callback runs exactly once, with null as its result.
        assertEquals(listOf<Any?>(null), calls)
    }

    @Test
    fun contentCardStoreKeepsOneCardPerActivityId() {
        fun card(activityId: String?) = ContentCardSchemaData(
            ContentCardSchemaData.Parent(activityId?.let { ContentCardSchemaData.Proposition(it) })
        )
        val store = ContentCardStore.instance
        val first = card("a")
        val second = card("a")
        val other = card("b")
        store.addCard(first)
        store.addCard(second)
        store.addCard(other)
        // A card without an activity id has no key, and the key check below shows it is not
        // stored.
        store.addCard(card(null))
        store.removeCardByActivityId("b")
        // Removing an id that was never added changes nothing.
        store.removeCardByActivityId("never added")
        // The map is private, so it is read by reflection.
        val field = ContentCardStore::class.java.getDeclaredField("schemaDataByActivityId")
        field.isAccessible = true
        val cards = field.get(store) as Map<*, *>
        assertEquals(setOf("a"), cards.keys)
        // A second card with the same activity id replaces the first, so the stored card is the
        // later one.
        assertSame(second, cards["a"])
    }

    @Test
    fun generalInvalidRequestHasItsNameAndCode() {
        assertEquals("general.invalid.request", MessagingErrorCode.GENERAL_INVALID_REQUEST.errorName)
        assertEquals(6, MessagingErrorCode.GENERAL_INVALID_REQUEST.errorCode)
    }
}
