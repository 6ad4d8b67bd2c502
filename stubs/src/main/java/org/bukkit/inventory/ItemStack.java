// Stand-in for the Paper server API, not the real server (see README): a stack of one material, with meta; amount 0 is empty.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private int amount;
    private ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy: changes reach the stack only through setItemMeta. */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

    public boolean containsEnchantment(Enchantment enchantment) { return enchantments.containsKey(enchantment); }

    /**
     * Enchantments are ignored here, unlike Bukkit, where they live in the meta, so stacks that
     * differ only in enchantments are not similar.
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    @Override
    public String toString() {
        String name = meta != null && meta.displayName() != null
                ? PlainTextComponentSerializer.plainText().serialize(meta.displayName()) : type.name();
        return name + " x" + amount;
    }
}
