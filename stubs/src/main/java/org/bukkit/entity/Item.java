// Stand-in for the Paper server API, not the real server (see README): a dropped item.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private final ItemStack itemStack;

    public Item(ItemStack itemStack) {
        super(UUID.randomUUID());
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() { return itemStack; }
}
