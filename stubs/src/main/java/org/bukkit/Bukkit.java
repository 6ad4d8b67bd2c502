// Stand-in for the Paper server API, not the real server (see README): the one running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static void setServer(Server running) { server = running; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
