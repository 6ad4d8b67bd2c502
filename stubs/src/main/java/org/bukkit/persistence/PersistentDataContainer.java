// Stand-in for the Paper server API, not the real server (see README): values kept on an item by key.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) { return type.type().isInstance(values.get(key)); }

    /**
     * A value stored under another type gives null here, unlike Paper, which throws
     * IllegalArgumentException.
     */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        return has(key, type) ? type.type().cast(values.get(key)) : null;
    }

    @Override
    public PersistentDataContainer clone() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && values.equals(c.values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
