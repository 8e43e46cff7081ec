package com.talbeza.upr_unity.minions;

import sb.a_2;
import sb.b_2;

/**
 * Each constant carries a lowercase id; getId() returns that id, not the constant name.
 */
public enum AnalyticEventType {
    PageView("page_view"),
    Event("event");

    private static final a_2 $ENTRIES = b_2.a(values());
    private final java.lang.String id;
    
    AnalyticEventType(java.lang.String id) {
        this.id = id;
    }
    
    public final java.lang.String getId() {
        return id;
    }
    
    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
