/*
 * Loads per-player chair records from playerdata.yml into a map, then wires up the chair command
 * and event listener and starts its repeating tasks. On disable it writes the map back. Other
 * classes share and change the same PlayerData objects through getPlayerData, so their edits are
 * what gets saved.
 */
package com.example.chairsmp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ChairSMP extends JavaPlugin {

    private final Map<UUID, PlayerData> dataMap = new HashMap<>();
    private File dataFile;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // This sets dataFile, and savePlayerData does nothing while dataFile is null.
        loadPlayerData();

        getCommand("chair").setExecutor(new ChairCommand(this));
        ChairListener cl = new ChairListener(this);
        getServer().getPluginManager().registerEvents(cl, this);
        cl.startPassiveTasks();

        getLogger().info("ChairSMP 2.8 enabled!");
    }

    @Override
    public void onDisable() { savePlayerData(); }

    public PlayerData getPlayerData(UUID u) {
        // A record is created on first request, so callers never get null, and it is saved on
        // disable.
        return dataMap.computeIfAbsent(u, k -> new PlayerData());
    }

    public void loadPlayerData() {
        dataFile = new File(getDataFolder(), "playerdata.yml");
        getDataFolder().mkdirs();
        if (!dataFile.exists()) return;
        FileConfiguration c = YamlConfiguration.loadConfiguration(dataFile);
        for (String k : c.getKeys(false)) {
            try {
                // Top-level keys that are not UUIDs throw here and are skipped.
                UUID u = UUID.fromString(k);
                dataMap.put(u, new PlayerData(
                    c.getString(k + ".chairType"),
                    c.getInt(k + ".chairLevel", 1),
                    c.getInt(k + ".extraHearts", 0)
                ));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    public void savePlayerData() {
        if (dataFile == null) return;
        // Starting from the existing file keeps entries for players not in the map.
        FileConfiguration c = YamlConfiguration.loadConfiguration(dataFile);
        for (Map.Entry<UUID, PlayerData> e : dataMap.entrySet()) {
            String k = e.getKey().toString();
            PlayerData d = e.getValue();
            c.set(k + ".chairType",   d.chairType);
            c.set(k + ".chairLevel",  d.chairLevel);
            c.set(k + ".extraHearts", d.extraHearts);
        }
        try { c.save(dataFile); }
        catch (IOException ex) { getLogger().severe("Save failed: " + ex.getMessage()); }
    }
}
