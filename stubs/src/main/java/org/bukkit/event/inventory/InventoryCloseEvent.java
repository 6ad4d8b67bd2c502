// Stand-in for the Paper server API, not the real server (see README): a player closes an inventory.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView view) { super(view); }
}
