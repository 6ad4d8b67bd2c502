// Stand-in for the Paper server API, not the real server (see README): a block of one material; its drops are one item of that material.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class Block {

    private final Material type;
    private final World world;
    private final int x, y, z;

    public Block(Material type, World world, int x, int y, int z) {
        this.type = type;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }

    public Location getLocation() { return new Location(world, x, y, z, 0); }

    public Collection<ItemStack> getDrops(ItemStack tool, Entity breaker) { return List.of(new ItemStack(type)); }
}
