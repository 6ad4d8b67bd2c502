// Stand-in for the Paper server API, not the real server (see README): a player opens an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryEvent {

    public InventoryOpenEvent(InventoryView view) { super(view); }

    public HumanEntity getPlayer() { return getView().getPlayer(); }
}
