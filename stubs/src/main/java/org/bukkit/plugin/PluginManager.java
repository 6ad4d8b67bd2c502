// Stand-in for the Paper server API, not the real server (see README): registers listeners' @EventHandler methods and calls them for an event, in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Runs the handlers whose parameter fits, skipping ignoreCancelled ones once the event is cancelled. */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Handler " + h.method().getName() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
