// Stand-in for the Paper server API, not the real server (see README): sounds; nothing is played.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_ENDER_DRAGON_FLAP }
