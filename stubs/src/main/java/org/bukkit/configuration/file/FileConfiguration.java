// Stand-in for the Paper server API, not the real server (see README): a configuration of nested sections, addressed by dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class FileConfiguration {

    protected Map<String, Object> root = new LinkedHashMap<>();

    /** The top-level keys; only the shallow form is served. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(root.keySet()); }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    /** Sets the value at the path, creating its sections; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.get(parts[i]) instanceof Map)) {
                if (value == null) return;
                section.put(parts[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(parts[i]);
        }
        if (value == null) section.remove(parts[parts.length - 1]);
        else section.put(parts[parts.length - 1], value);
    }

    public abstract void save(File file) throws IOException;

    private Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) value = value instanceof Map<?, ?> section ? section.get(part) : null;
        return value;
    }
}
