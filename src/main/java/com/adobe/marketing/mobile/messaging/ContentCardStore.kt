/*
 * Keeps a single, lazily created map from activity id to Content Card schema data; addCard files
 * each card under its parent proposition's activity id, and removeCardByActivityId removes it.
 */
package com.adobe.marketing.mobile.messaging

/**
 * Stores Content Card schema data by activity id.
 */
internal class ContentCardStore private constructor() {

    private val schemaDataByActivityId = HashMap<String, ContentCardSchemaData>()
    private val lookup = HashMap<Int, ContentCardSchemaData>()

    companion object {
        @JvmStatic
        val instance by lazy { ContentCardStore() }
    }

    fun removeCardByActivityId(activityId: String) {
        schemaDataByActivityId.remove(activityId)
    }

    /**
     * Cards whose parent has no proposition reference are never stored, and a later card with the
     * same activity id replaces the earlier one.
     */
    fun addCard(contentCardSchemaData: ContentCardSchemaData) {
        val parent = contentCardSchemaData.parent
        // Skip cards without a proposition reference
        if (parent.propositionReference == null) {
            return
        }
        schemaDataByActivityId[parent.proposition.activityId] = contentCardSchemaData
    }
}
