// Stand-in for the Paper server API, not the real server (see README): a player leaves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) { super(player); }
}
