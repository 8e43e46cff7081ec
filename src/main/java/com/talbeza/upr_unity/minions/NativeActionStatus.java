package com.talbeza.upr_unity.minions;

import sb.a_2;
import sb.b_2;

/**
 * getId() returns the uppercase id ("SUCCESS" or "ERROR"), not the constant name.
 */
public enum NativeActionStatus {
    Success("SUCCESS"),
    Error("ERROR");

    private static final a_2 $ENTRIES = b_2.a(values());
    private final java.lang.String id;
    
    NativeActionStatus(java.lang.String id) {
        this.id = id;
    }
    
    public final java.lang.String getId() {
        return id;
    }
    
    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
