/*
 * Seven action kinds, each tied to the upper snake case string that getId returns, such as
 * OpenScene with "OPEN_SCENE".
 */
package com.talbeza.upr_unity.minions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NativeActionIdentifiers {
    OpenScene("OPEN_SCENE"),
    NFCReadResult("NFC_READ_RESULT"),
    NFCWriteResult("NFC_WRITE_RESULT"),
    NFCTimeout("NFC_TIMEOUT"),
    ReceiveUniversalID("RECEIVE_UNIVERSAL_ID"),
    InitialLoad("INITIAL_LOAD"),
    SyncWithHost("SYNC_WITH_HOST");

    /**
     * Built once at class initialisation from values(), so the list follows declaration order,
     * starting with OpenScene.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;
    
    NativeActionIdentifiers(String id) {
        this.id = id;
    }
    
    public final String getId() {
        return id;
    }
    
    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
