package com.talbeza.upr_unity.minions;

import sb.a_2;
import sb.b_2;

/**
 * getId() returns an uppercase snake-case id that differs from the constant name, e.g.
 * OnGameLoaded gives "ON_GAME_LOADED".
 */
public enum UnityActionIdentifiers {
    QuitUnity("QUIT_UNITY"),
    NFCWrite("NFC_WRITE"),
    NFCRead("NFC_READ"),
    OpenSettings("OPEN_SETTINGS"),
    AnalyticEvent("ANALYTIC_EVENT"),
    AddPlayer("ADD_PLAYER"),
    RemovePlayer("REMOVE_PLAYER"),
    OnGameLoaded("ON_GAME_LOADED");

    private static final a_2 $ENTRIES = b_2.a(values());
    private final java.lang.String id;
    
    UnityActionIdentifiers(java.lang.String id) {
        this.id = id;
    }
    
    public final java.lang.String getId() {
        return id;
    }
    
    public static a_2 getEntries() {
        return $ENTRIES;
    }
}
