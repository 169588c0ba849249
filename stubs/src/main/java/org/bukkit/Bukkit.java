// Stand-in for the Paper server API, not the real server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /**
     * Sets or replaces the server on every call, where Bukkit throws once a server has been set,
     * so a later server simply takes over all these static calls.
     */
    public static void setServer(Server running) { server = running; }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.getOfflinePlayer(uuid); }

    public static Entity getEntity(UUID uuid) { return server.getEntity(uuid); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return server.createBossBar(title, color, style); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) { return server.createInventory(owner, size, title); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server.getGlobalRegionScheduler(); }

    public static AsyncScheduler getAsyncScheduler() { return server.getAsyncScheduler(); }

    public static double[] getTPS() { return server.getTPS(); }

    public static int getMaxPlayers() { return server.getMaxPlayers(); }

    public static String getVersion() { return server.getVersion(); }

    public static String getBukkitVersion() { return server.getBukkitVersion(); }

    public static String getMotd() { return server.getMotd(); }

    public static boolean getOnlineMode() { return server.getOnlineMode(); }

    public static GameMode getDefaultGameMode() { return server.getDefaultGameMode(); }
}
