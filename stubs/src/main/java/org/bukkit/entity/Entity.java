// Stand-in for the Paper server API, not the real server (see README): an entity, known by its UUID.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {

    private final UUID uniqueId;

    public Entity(UUID uniqueId) { this.uniqueId = uniqueId; }

    public UUID getUniqueId() { return uniqueId; }
}
