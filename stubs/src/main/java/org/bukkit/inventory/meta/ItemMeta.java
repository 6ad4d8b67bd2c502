// Stand-in for the Paper server API, not the real server (see README): an item's display name, custom model data and persistent data.
package org.bukkit.inventory.meta;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private Component displayName;
    private int customModelData;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }

    public void displayName(Component name) { displayName = name; }

    /**
     * This stub gives 0 when no value is set, unlike Paper, which throws unless hasCustomModelData
     * is true.
     */
    public int getCustomModelData() { return customModelData; }

    public void setCustomModelData(Integer data) { customModelData = data == null ? 0 : data; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.customModelData = customModelData;
        copy.data = data.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName)
                && customModelData == m.customModelData && data.equals(m.data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, customModelData, data); }
}
