// Stand-in for the Paper server API, not the real server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A handler receives an event when both have the same handler class (the nearest class that
 * declares getHandlerList) and its parameter accepts the event, as in Bukkit.
 */
public class PluginManager {

    private record Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {}

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here; Bukkit also registers non-public handlers declared
        // in the listener class itself.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // Bukkit fails the registration when the event type has no getHandlerList; here such a
            // handler is still kept and matches only events that lack one too.
            if (handler != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                registrations.add(new Registration(plugin, listener, method, handler));
            }
        }
    }

    public void callEvent(Event event) {
        Class<?> handlerClass = handlerClass(event.getClass());
        registrations.stream()
                .filter(r -> handlerClass(r.method.getParameterTypes()[0]) == handlerClass
                        && r.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(r -> r.handler.priority()))
                .forEach(r -> {
                    if (r.handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) return;
                    try {
                        r.method.invoke(r.listener, event);
                    } catch (InvocationTargetException e) {
                        r.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
    }

    private static Class<?> handlerClass(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("getHandlerList");
                return c;
            } catch (NoSuchMethodException ignored) {
                // look further up
            }
        }
        return null;
    }

    /** Calls onDisable, then drops the plug-in's listeners and tasks. */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin java) java.setEnabled(false);
        registrations.removeIf(r -> r.plugin == plugin);
        Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
    }
}
