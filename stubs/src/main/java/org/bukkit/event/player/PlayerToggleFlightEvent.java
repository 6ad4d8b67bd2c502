// Stand-in for the Paper server API, not the real server (see README): a player double-taps jump while flight is allowed; cancelled, the player does not fly.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerToggleFlightEvent extends PlayerEvent {

    public PlayerToggleFlightEvent(Player player) { super(player); }
}
