// Stand-in for the Paper server API, not the real server (see README): what a player's click was.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
