/*
 * Three deployment environments, each mapped to the full-word string that getId returns;
 * getEntries gives an EnumEntries list built once from values().
 */
package com.talbeza.upr_unity.minions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Environment {
    DEV("development"),
    STAGE("staging"),
    PROD("production");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;
    
    Environment(String id) {
        this.id = id;
    }
    
    public final String getId() {
        return id;
    }
    
    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
