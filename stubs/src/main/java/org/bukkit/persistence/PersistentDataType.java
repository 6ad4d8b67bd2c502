// Stand-in for the Paper server API, not the real server (see README): the type of a persistent value.
package org.bukkit.persistence;

public record PersistentDataType<T>(Class<T> type) {

    public static final PersistentDataType<String>  STRING  = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Byte>    BYTE    = new PersistentDataType<>(Byte.class);
}
