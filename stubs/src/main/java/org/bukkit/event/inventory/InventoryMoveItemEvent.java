// Stand-in for the Paper server API, not the real server (see README): a hopper or a like block moves an item; cancelled, it stays.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event {

    private final ItemStack item;

    public InventoryMoveItemEvent(ItemStack item) { this.item = item; }

    public ItemStack getItem() { return item; }
}
