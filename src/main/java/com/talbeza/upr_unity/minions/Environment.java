package com.talbeza.upr_unity.minions;

import sb.a_2;
import sb.b_2;

/**
 * getId() returns the full lowercase name, e.g. STAGE gives "staging", not the constant name.
 */
public enum Environment {
    DEV("development"),
    STAGE("staging"),
    PROD("production");

    private static final a_2 $ENTRIES = b_2.a(values());
    private final java.lang.String id;
    
    Environment(java.lang.String id) {
        this.id = id;
    }
    
    public final java.lang.String getId() {
        return id;
    }
    
    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
