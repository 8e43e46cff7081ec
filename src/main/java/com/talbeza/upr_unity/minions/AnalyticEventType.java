/*
 * Two analytic event kinds, each tied to the lowercase string that getId returns; getEntries gives
 * an EnumEntries list built once from values().
 */
package com.talbeza.upr_unity.minions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AnalyticEventType {
    PageView("page_view"),
    Event("event");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;
    
    AnalyticEventType(String id) {
        this.id = id;
    }
    
    public final String getId() {
        return id;
    }
    
    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
