/*
 * Tests the shared Gson base class: fromJson returns null for malformed or null input instead of
 * throwing, while toJson writes compact JSON and toString writes indented JSON. Null fields show
 * up in both outputs.
 */
package com.talbeza.upr_unity.minions

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A minimal subclass with a nullable field, used to show how null fields are serialised.
 */
private class Named(val name: String, val note: String?) : GsonObject()

@RunWith(RobolectricTestRunner::class)
class GsonObjectTest {
    @Test
    fun fromJsonReturnsObjectOrNullForBadJson() {
        val data = GsonObject.fromJson("""{"tagData":"t","alertMessage":"a","successMessage":"s"}""", NFCData::class.java)
        // The equality check passes only if NFCData compares by value.
        assertEquals(NFCData("t", "a", "s"), data)
        // Truncated JSON gives null and does not throw.
        assertNull(GsonObject.fromJson("""{"tagData": """, NFCData::class.java))
        assertNull(GsonObject.fromJson(null, NFCData::class.java))
        val players = GsonObject.fromJson("""{"playerIDs":["p1","p2"],"resetData":true}""", PlayersInAccount::class.java)
        // JSON arrays map to Kotlin arrays, so the check compares contents with assertArrayEquals.
        assertArrayEquals(arrayOf("p1", "p2"), players!!.playerIDs)
    }

    @Test
    fun toJsonIsCompactAndToStringPretty() {
        assertEquals("""{"payloads":["x"]}""", NFCPayloadData(arrayOf("x")).toJson())
        val named = Named("n", null)
        // note is null but still written as "note":null, so toJson keeps null fields.
        assertEquals("""{"name":"n","note":null}""", named.toJson())
        // toString uses two-space indentation and the colon-space separator, and also keeps the
        // null field.
        assertEquals("{\n  \"name\": \"n\",\n  \"note\": null\n}", named.toString())
    }
}
