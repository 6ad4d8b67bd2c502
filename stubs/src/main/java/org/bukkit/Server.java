// Stand-in for the Paper server API, not the real server (see README): the server. It loads a plug-in from its plugin.yml, keeps the players online, runs
// commands and ticks the scheduled tasks and the players.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final World world = new World();
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { System.out.println(message); }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public Server getServer() { return Server.this; }
    };

    /** A server whose plug-ins keep their data under folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Makes the plugin.yml's main class with its data folder and commands, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, URL pluginYml) throws IOException, ReflectiveOperationException {
        Map<String, Object> desc;
        try (InputStream in = pluginYml.openStream()) { desc = new Yaml().load(in); }
        String name = (String) desc.get("name");
        Map<String, Command> own = new HashMap<>();
        ((Map<String, Object>) desc.getOrDefault("commands", Map.of())).keySet().forEach(c -> own.put(c, new Command()));
        commands.putAll(own);
        ((Map<String, Map<String, Object>>) desc.getOrDefault("permissions", Map.of()))
                .forEach((perm, p) -> permissionDefaults.put(perm, String.valueOf(p.get("default"))));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) desc.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), own);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-ins. */
    public void stop() { plugins.forEach(JavaPlugin::onDisable); }

    /** The default of a permission that plugin.yml declares; an undeclared one is for operators. */
    public String permissionDefault(String permission) { return permissionDefaults.getOrDefault(permission, "op"); }

    public PluginManager getPluginManager() { return pluginManager; }

    public CommandSender getConsoleSender() { return console; }

    public World getWorld() { return world; }

    public Collection<Player> getOnlinePlayers() { return online.values(); }

    public Player getPlayer(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player join(String name) {
        Player player = new Player(this, name);
        online.put(name, player);
        return player;
    }

    /** Runs a typed command line, without its slash. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Due first at the tick after the delay, at least the next one. */
    public BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            online.values().forEach(Player::tick);
            for (BukkitTask task : new ArrayList<>(tasks)) task.runIfDue(currentTick);
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }
}
