// Stand-in for the Paper server API, not the real server (see README): the world, which only takes dropped items: it prints and keeps them.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {

    public final List<ItemStack> dropped = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item);
        System.out.println("[world] dropped " + item);
    }
}
