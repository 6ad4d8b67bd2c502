package com.example.chairsmp;

/**
 * A player's chair, kept per UUID in playerdata.yml. A fresh entry has no type yet, level 1 and no
 * extra hearts.
 */
public class PlayerData {

    String chairType;
    int    chairLevel  = 1;
    int    extraHearts = 0;

    public PlayerData() {}

    public PlayerData(String chairType, int chairLevel, int extraHearts) {
        this.chairType   = chairType;
        this.chairLevel  = chairLevel;
        this.extraHearts = extraHearts;
    }
}
