/*
 * Creates one instance of each game event type, keyed by a lowercase name in registration order,
 * and registers those that are Bukkit listeners. startEvent and stopEvent look events up by name,
 * check their state and a per-event minimum player count from the config, then call the GameEvent
 * lifecycle methods. When auto-scheduling is on, a repeating global task calls loadSchedule, which
 * starts the first idle, enabled event. shutdown stops running events and cancels that task.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;

/**
 * Central event scheduler and lifecycle manager.
 * Manages registered events, handles auto-schedule, and provides event control API.
 */
public class EventManager {

    private final EllaLorUltimate plugin;
    /**
     * Insertion order is kept, and it decides which event loadSchedule tries first.
     */
    private final Map<String, GameEvent> events = new LinkedHashMap<>();
    private ScheduledTask autoScheduleTask;

    public EventManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        registerEvent("koth", KOTHEvent::new);
        registerEvent("supplydrop", SupplyDropEvent::new);
        registerEvent("lootcrate", LootCrateEvent::new);
        registerEvent("pvptournament", PvPTournamentEvent::new);
        registerEvent("treasurehunt", TreasureHuntEvent::new);
        registerEvent("lastsurvivor", LastSurvivorEvent::new);
        registerEvent("boss", BossEvent::new);
        registerEvent("seasonal", SeasonalEvent::new);

        // Defaults to true when the key is absent.
        if (plugin.getConfig().getBoolean("events.auto-schedule", true)) {
            startAutoScheduler();
        }

        plugin.getLogger().info("Event System initialized with " + events.size() + " event types.");
    }

    /**
     * The factory is called once, and the same instance is reused for every run, so per-run data
     * has to be reset on stop, as GameEvent.stop does for participants.
     */
    private void registerEvent(String name, Function<EllaLorUltimate, GameEvent> factory) {
        GameEvent event = factory.apply(plugin);
        events.put(name, event);
        // Chest clicks, deaths and quits reach only the events that are registered here.
        if (event instanceof Listener listener) {
            Bukkit.getPluginManager().registerEvents(listener, plugin);
        }
    }

    private void startAutoScheduler() {
        // The first run comes after 200 ticks and later runs every 6000 ticks, five minutes at 20
        // ticks per second; setting events.enabled to false skips a cycle.
        autoScheduleTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            if (!plugin.getConfig().getBoolean("events.enabled", true)) return;
            for (GameEvent event : events.values()) {
                if (event.getState() != EventState.INIT && event.getState() != EventState.FINISHED) continue;
                String path = "events." + event.getName() + ".enabled";
                if (plugin.getConfig().contains(path) && !plugin.getConfig().getBoolean(path)) continue;
            }
            // loadSchedule rechecks auto-schedule, each event's state and its enabled flag before
            // starting anything.
            loadSchedule();
        }, 200L, 6000L);
    }

    /** Starts the first registered event that is idle and enabled in the config. */
    public void loadSchedule() {
        FileConfiguration config = plugin.getConfig();
        if (!config.getBoolean("events.auto-schedule", true)) return;
        for (Map.Entry<String, GameEvent> entry : events.entrySet()) {
            GameEvent event = entry.getValue();
            // Only INIT or FINISHED events qualify; running or ENDING events are skipped.
            if (event.getState() != EventState.INIT && event.getState() != EventState.FINISHED) continue;
            String path = "events." + entry.getKey() + ".enabled";
            // A missing key counts as enabled; only an explicit false disables the event.
            boolean enabled = !config.contains(path) || config.getBoolean(path);
            if (enabled) {
                startEvent(entry.getKey());
                // The loop stops after the first attempt even if startEvent refused, e.g. koth
                // needing 4 players with 2 online means nothing starts this cycle.
                break;
            }
        }
    }

    public boolean startEvent(String name) {
        // Keys are registered in lowercase, so "KOTH" finds the same event as "koth".
        GameEvent event = events.get(name.toLowerCase());
        if (event == null) {
            plugin.getLogger().warning("Unknown event: " + name);
            return false;
        }
        if (event.getState() == EventState.ACTIVE || event.getState() == EventState.STARTING) {
            plugin.getLogger().warning("Event " + name + " is already active.");
            return false;
        }
        if (!checkMinimumPlayers(event)) return false;
        plugin.getLogger().info("Starting event: " + name);
        event.start();
        // State is checked after start because onStart may stop the event itself; the method then
        // still returns true but skips the Discord announcement.
        if (event.getState() == EventState.ACTIVE && plugin.getConfigManager().isDiscordEventAnnouncements()) {
            plugin.getDiscordManager().logEvent(event.getName(), "gestartet");
        }
        return true;
    }

    private boolean checkMinimumPlayers(GameEvent event) {
        int online = Bukkit.getOnlinePlayers().size();
        String path = "events." + event.getName() + ".min-players";
        // Defaults to 1 when unset, so with nobody online no event starts.
        int min = plugin.getConfig().getInt(path, 1);
        if (online < min) {
            plugin.getLogger().warning("Not enough players to start " + event.getName()
                    + " (need " + min + ", have " + online + ")");
            return false;
        }
        return true;
    }

    public boolean stopEvent(String name) {
        GameEvent event = events.get(name.toLowerCase());
        if (event == null) return false;
        // Only STARTING or ACTIVE events can be stopped; any other state returns false.
        if (event.getState() != EventState.ACTIVE && event.getState() != EventState.STARTING) return false;
        plugin.getLogger().info("Stopping event: " + name);
        event.stop();
        return true;
    }

    public boolean isEventActive(String name) {
        GameEvent event = events.get(name.toLowerCase());
        if (event == null) return false;
        return event.getState() == EventState.ACTIVE || event.getState() == EventState.STARTING;
    }

    public Set<String> getActiveEvents() {
        return events.values().stream()
                .filter(e -> e.getState() == EventState.ACTIVE || e.getState() == EventState.STARTING)
                .map(GameEvent::getName)
                .collect(Collectors.toSet());
    }

    public GameEvent getEvent(String name) {
        return events.get(name.toLowerCase());
    }

    public Map<String, GameEvent> getAllEvents() {
        // A read-only view; the GameEvent objects inside can still be changed.
        return Collections.unmodifiableMap(events);
    }

    public void shutdown() {
        // Running events are stopped before the scheduler task is cancelled.
        for (GameEvent event : events.values()) {
            if (event.getState() == EventState.ACTIVE || event.getState() == EventState.STARTING) {
                event.stop();
            }
        }
        if (autoScheduleTask != null) {
            autoScheduleTask.cancel();
            autoScheduleTask = null;
        }
    }
}
