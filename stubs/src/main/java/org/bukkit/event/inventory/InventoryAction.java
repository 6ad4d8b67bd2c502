// Stand-in for the Paper server API, not the real server (see README): what an inventory click does.
package org.bukkit.event.inventory;

public enum InventoryAction { PLACE_ALL, MOVE_TO_OTHER_INVENTORY, HOTBAR_SWAP }
