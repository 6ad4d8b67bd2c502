// Stand-in for the Paper server API, not the real server (see README): a click in an open view, on an item in the clicked inventory, with an item on the cursor
// and, for a number key, the hotbar slot that it swaps with.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {

    private final Inventory clicked;
    private final InventoryAction action;
    private final ItemStack current;
    private final ItemStack cursor;
    private final int hotbarButton;

    public InventoryClickEvent(InventoryView view, Inventory clicked, InventoryAction action,
                               ItemStack current, ItemStack cursor) {
        this(view, clicked, action, current, cursor, -1);
    }

    public InventoryClickEvent(InventoryView view, Inventory clicked, InventoryAction action,
                               ItemStack current, ItemStack cursor, int hotbarButton) {
        super(view);
        this.hotbarButton = hotbarButton;
        this.clicked = clicked;
        this.action = action;
        this.current = current;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }

    public Inventory getClickedInventory() { return clicked; }

    public InventoryAction getAction() { return action; }

    public ItemStack getCurrentItem() { return current; }

    public ItemStack getCursor() { return cursor; }

    /** The number key's hotbar slot (0-8), or -1 for any other click. */
    public int getHotbarButton() { return hotbarButton; }
}
