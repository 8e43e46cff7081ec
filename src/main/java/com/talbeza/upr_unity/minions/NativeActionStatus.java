/*
 * Two outcome values, Success and Error, each tied to the uppercase string that getId returns;
 * getEntries gives an EnumEntries list built from values().
 */
package com.talbeza.upr_unity.minions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NativeActionStatus {
    Success("SUCCESS"),
    Error("ERROR");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;
    
    NativeActionStatus(String id) {
        this.id = id;
    }
    
    public final String getId() {
        return id;
    }
    
    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
