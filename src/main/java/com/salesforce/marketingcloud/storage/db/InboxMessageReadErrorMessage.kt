/*
 * Returns a fixed error text for a failed local InboxMessage read.
 */
package com.salesforce.marketingcloud.storage.db

internal object InboxMessageReadErrorMessage : Function0<String> {
    override fun invoke(): String {
        return "Failed to read InboxMessage from our local storage."
    }
}
