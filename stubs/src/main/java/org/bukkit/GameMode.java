// Stand-in for the Paper server API, not the real server (see README): game modes.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
