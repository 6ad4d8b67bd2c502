// Stand-in for the Paper server API, not the real server (see README): a plug-in, made by the server from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;

public abstract class JavaPlugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Map<String, Command> commands;

    /** Called by the server before onEnable. */
    public final void init(Server server, String name, File dataFolder, Map<String, Command> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    public Command getCommand(String name) { return commands.get(name); }

    public Logger getLogger() { return Logger.getLogger(name); }

    /** Copies the jar's config.yml into the data folder when it is not there yet. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
