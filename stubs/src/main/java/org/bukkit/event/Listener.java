// Stand-in for the Paper server API, not the real server (see README): a holder of event handlers.
package org.bukkit.event;

public interface Listener {}
