/*
 * Checks that each error message supplier, when invoked, returns its fixed text, including the
 * double space in the update message.
 */
package com.salesforce.marketingcloud.storage.db

import org.junit.Assert.assertEquals
import org.junit.Test

class StorageErrorMessagesTest {
    @Test
    fun suppliersAnswerTheirTexts() {
        assertEquals("Failed to read InboxMessage from our local storage.", InboxMessageReadErrorMessage())
        assertEquals("Unable to create ContentValues for InboxMessage.  Update failed", InboxMessageUpdateErrorMessage())
        assertEquals("Unable to read region from DB", RegionReadErrorMessage())
    }
}
