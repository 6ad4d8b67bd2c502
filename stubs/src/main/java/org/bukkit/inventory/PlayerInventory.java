// Stand-in for the Paper server API, not the real server (see README): a player's 36 slots, the held one among them, and an off-hand that nothing fills here.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private int heldSlot;

    public PlayerInventory() { super(36); }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldSlot);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public ItemStack getItemInOffHand() { return new ItemStack(Material.AIR); }
}
