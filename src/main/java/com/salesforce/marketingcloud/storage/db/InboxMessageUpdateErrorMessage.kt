/*
 * Returns a fixed error text for an InboxMessage update that failed while building ContentValues.
 */
package com.salesforce.marketingcloud.storage.db

internal object InboxMessageUpdateErrorMessage : Function0<String> {
    override fun invoke(): String {
        return "Unable to create ContentValues for InboxMessage.  Update failed"
    }
}
