package com.example.chairsmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the server stand-in loads it from plugin.yml, with Alex, an operator, online. */
class ChairSMPTest {

    @TempDir File dir;
    Server server;
    Player alex;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir);
        server.load(getClass().getClassLoader(), getClass().getClassLoader().getResource("plugin.yml"));
        alex = server.join("Alex");
        alex.setOp(true);
    }

    @AfterEach
    void stop() { server.stop(); }

    @Test
    void getGivesAChairItem() {
        alex.performCommand("chair get");
        ItemStack chair = ChairCommand.findChairInInventory(alex);
        assertTrue(ChairCommand.VALID_TYPES.contains(ChairCommand.getChairTypeFromItem(chair)));
        assertEquals(1, ChairCommand.getChairLevelFromItem(chair));
    }
}
