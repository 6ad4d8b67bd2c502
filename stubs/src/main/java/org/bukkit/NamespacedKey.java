// Stand-in for the Paper server API, not the real server (see README): a namespaced key of persistent data.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {}
