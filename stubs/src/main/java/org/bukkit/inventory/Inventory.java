// Stand-in for the Paper server API, not the real server (see README): an inventory of slots; an empty slot, or one whose stack is at 0, gives null.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

    private final ItemStack[] slots;

    public Inventory(int size) { slots = new ItemStack[size]; }

    /** The live stacks, so that editing one edits the inventory. */
    public ItemStack[] getContents() { return slots.clone(); }

    public ItemStack getItem(int slot) {
        ItemStack stack = slots[slot];
        return stack == null || stack.getAmount() <= 0 ? null : stack;
    }

    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }

    /** Fills stacks of the same type and meta up to 64, then empty slots; what finds no room is lost. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int rest = item.getAmount();
            for (int i = 0; i < slots.length && rest > 0; i++) {
                ItemStack stack = getItem(i);
                if (stack == null || !stack.isSimilar(item)) continue;
                int moved = Math.min(rest, 64 - stack.getAmount());
                stack.setAmount(stack.getAmount() + moved);
                rest -= moved;
            }
            for (int i = 0; i < slots.length && rest > 0; i++) {
                if (getItem(i) != null) continue;
                slots[i] = item.clone();
                slots[i].setAmount(Math.min(rest, 64));
                rest -= slots[i].getAmount();
            }
        }
    }

    public void clear() { Arrays.fill(slots, null); }
}
