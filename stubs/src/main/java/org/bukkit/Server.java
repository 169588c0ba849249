// Stand-in for the Paper server API, not the real server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server: one world, the players online, the entities, the plug-in and the schedulers, all in
 * memory. What players and the log would show goes to the output, with colour codes removed.
 */
public class Server {

    private final File folder;
    private final Consumer<String> output;
    private final World world;
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Map<UUID, Entity> entities = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final GlobalRegionScheduler globalScheduler = new GlobalRegionScheduler();
    private final BukkitScheduler scheduler = new BukkitScheduler(globalScheduler);
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();

    public Server(File folder, Consumer<String> output) {
        this.folder = folder;
        this.output = output;
        this.world = new World(this, "world");
    }

    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }

    public Player getPlayer(UUID uuid) {
        return online.stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayer(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Names come from knownNames, which only join on this Server object fills; a player who never
     * joined here gets a null name, while a real server also looks in its user cache on disk.
     */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) return player;
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return uuid; }
            @Override public String getName() { return knownNames.get(uuid); }
        };
    }

    public Entity getEntity(UUID uuid) { return entities.get(uuid); }
    public Collection<Entity> getEntities() { return new ArrayList<>(entities.values()); }
    public List<World> getWorlds() { return List.of(world); }

    /**
     * Writes one "[Broadcast]" line to the output instead of messaging each player and the
     * console, and returns the number of players online.
     */
    public int broadcastMessage(String message) {
        out("[Broadcast] " + message);
        return online.size();
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title, color, style); }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title, InventoryType.CHEST);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public GlobalRegionScheduler getGlobalRegionScheduler() { return globalScheduler; }
    public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }
    /**
     * Always 20.0 for all three averages, not measured as on a running server.
     */
    public double[] getTPS() { return new double[] {20.0, 20.0, 20.0}; }
    public int getMaxPlayers() { return 20; }
    public String getVersion() { return "stand-in (MC: 1.20.4)"; }
    public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    public String getMotd() { return "A Minecraft Server"; }
    public boolean getOnlineMode() { return false; }
    public GameMode getDefaultGameMode() { return GameMode.SURVIVAL; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Runs a command line without the slash, as a player or the console types it. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        // There are no built-in commands such as help: a label that no enabled plug-in answers
        // gets the unknown-command text and false.
        String[] words = line.trim().split("\\s+");
        String label = words[0].toLowerCase();
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null && plugin.isEnabled()) {
                return command.execute(sender, label, java.util.Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    // ---- The host's part: what the console server drives ----

    public void out(String line) { output.accept(line.replaceAll("§.", "")); }

    /** A logger whose lines go to the output as "[LEVEL] [name] message". */
    public Logger createLogger(String name) {
        // Messages are printed raw, so {0} parameters stay unfilled, and an exception shows only
        // as its toString, without the stack trace a server console prints.
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    public void addEntity(Entity entity) { entities.put(entity.getUniqueId(), entity); }
    public void removeEntity(Entity entity) { entities.remove(entity.getUniqueId()); }

    /** Loads the plug-in that plugin.yml on the classpath names, with its data folder in plugins/. */
    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the classpath");
            description = new PluginDescriptionFile(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Only the first plugin.yml the class loader finds is loaded, with no dependency or
        // load-order handling; a plug-in whose enabling throws is logged, disabled and still kept
        // in the list.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()));
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            plugin.getLogger().log(java.util.logging.Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
            pluginManager.disablePlugin(plugin);
        }
        return plugin;
    }

    /** A player joins in offline mode: the UUID follows from the name. */
    public Player join(String name) {
        // Same name-based UUID as an offline-mode server, but only PlayerJoinEvent fires: no login
        // events come first, and every join starts at the world spawn.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(uuid, name, world.getSpawnLocation());
        knownNames.put(uuid, name);
        online.add(player);
        addEntity(player);
        out(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        online.remove(player);
        removeEntity(player);
        player.setOnline(false);
        out(player.getName() + " left the game");
    }

    public void tick() { globalScheduler.tick(); }

    public void shutdown() {
        for (JavaPlugin plugin : plugins) pluginManager.disablePlugin(plugin);
        asyncScheduler.shutdown();
    }
}
