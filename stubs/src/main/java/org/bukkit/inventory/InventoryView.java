// Stand-in for the Paper server API, not the real server (see README): what a player has open: the top inventory over the player's own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {

    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() { return player; }

    public Inventory getTopInventory() { return top; }
}
