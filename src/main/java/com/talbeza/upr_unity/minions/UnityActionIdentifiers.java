/*
 * Eight action kinds, each tied to the upper snake case string that getId returns, such as
 * QuitUnity with "QUIT_UNITY".
 */
package com.talbeza.upr_unity.minions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UnityActionIdentifiers {
    QuitUnity("QUIT_UNITY"),
    NFCWrite("NFC_WRITE"),
    NFCRead("NFC_READ"),
    OpenSettings("OPEN_SETTINGS"),
    AnalyticEvent("ANALYTIC_EVENT"),
    AddPlayer("ADD_PLAYER"),
    RemovePlayer("REMOVE_PLAYER"),
    OnGameLoaded("ON_GAME_LOADED");

    /**
     * Built once at class initialisation from values(), so the list follows declaration order,
     * from QuitUnity to OnGameLoaded.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String id;
    
    UnityActionIdentifiers(String id) {
        this.id = id;
    }
    
    public final String getId() {
        return id;
    }
    
    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
