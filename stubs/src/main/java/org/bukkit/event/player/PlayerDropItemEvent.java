// Stand-in for the Paper server API, not the real server (see README): a player drops an item; cancelled, it stays in the inventory.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {

    private final Item drop;

    public PlayerDropItemEvent(Player player, Item drop) {
        super(player);
        this.drop = drop;
    }

    public Item getItemDrop() { return drop; }
}
