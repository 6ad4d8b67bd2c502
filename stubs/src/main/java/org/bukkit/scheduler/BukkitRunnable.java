// Stand-in for the Paper server API, not the real server (see README): a task to schedule, with its delay and period in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        return plugin.getServer().schedule(this, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        return plugin.getServer().schedule(this, delay, period);
    }
}
