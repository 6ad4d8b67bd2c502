// Stand-in for the Paper server API, not the real server (see README): a human entity, the one who opens and clicks inventories.
package org.bukkit.entity;

import java.util.UUID;

public class HumanEntity extends Entity {

    public HumanEntity(UUID uniqueId) { super(uniqueId); }
}
