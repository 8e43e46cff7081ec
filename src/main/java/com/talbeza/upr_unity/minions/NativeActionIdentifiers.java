package com.talbeza.upr_unity.minions;

import sb.a_2;
import sb.b_2;

/**
 * getId() returns an uppercase snake-case id that differs from the constant name, e.g.
 * NFCReadResult gives "NFC_READ_RESULT".
 */
public enum NativeActionIdentifiers {
    OpenScene("OPEN_SCENE"),
    NFCReadResult("NFC_READ_RESULT"),
    NFCWriteResult("NFC_WRITE_RESULT"),
    NFCTimeout("NFC_TIMEOUT"),
    ReceiveUniversalID("RECEIVE_UNIVERSAL_ID"),
    InitialLoad("INITIAL_LOAD"),
    SyncWithHost("SYNC_WITH_HOST");

    private static final a_2 $ENTRIES = b_2.a(values());
    private final java.lang.String id;
    
    NativeActionIdentifiers(java.lang.String id) {
        this.id = id;
    }
    
    public final java.lang.String getId() {
        return id;
    }
    
    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
