// Stand-in for the Paper server API, not the real server (see README): an event. The cancel flag lives here for every event; the server reads it only where a real
// event can be cancelled.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
