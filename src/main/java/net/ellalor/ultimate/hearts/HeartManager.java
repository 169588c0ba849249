package net.ellalor.ultimate.hearts;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.ellalor.ultimate.EllaLorUltimate;
import net.ellalor.ultimate.core.database.DatabaseManager;
import net.ellalor.ultimate.core.database.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Herz-Daten der Spieler: gives each joining player a row and hands out PlayerData read from the
 * database.
 */
public class HeartManager implements Listener {

    private final EllaLorUltimate plugin;
    // The object last handed out per player; savePlayerData writes this one back.
    private final Map<UUID, PlayerData> playerData = new ConcurrentHashMap<>();

    public HeartManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("Heart module initialized.");
    }

    /**
     * Reads the row anew on every call, so values written straight to the database are seen;
     * null when the player has no row.
     */
    public PlayerData getPlayerData(UUID uuid) {
        // One database query per field, all made on every call.
        DatabaseManager db = plugin.getDatabaseManager();
        if (!db.playerExists(uuid)) {
            return null;
        }
        // getOfflinePlayer(uuid).getName() may be null for a player the server has never seen.
        PlayerData data = new PlayerData(uuid, Bukkit.getOfflinePlayer(uuid).getName(),
                db.getHearts(uuid), db.getMaxHearts(uuid), db.hasPremium(uuid), db.getPremiumKey(uuid),
                db.getKills(uuid), db.getDeaths(uuid), db.getEliminations(uuid));
        // Replaces any earlier object for this player, so unsaved changes on an older one are no
        // longer written by savePlayerData.
        playerData.put(uuid, data);
        return data;
    }

    // Writes the kept object back only when it has changes.
    public void savePlayerData(UUID uuid) {
        // Players never loaded through getPlayerData have nothing kept, and nothing is written for
        // them.
        PlayerData data = playerData.get(uuid);
        if (data == null || !data.isDirty()) {
            return;
        }
        DatabaseManager db = plugin.getDatabaseManager();
        db.setHearts(uuid, data.getHearts());
        db.setMaxHearts(uuid, data.getMaxHearts());
        // Premium key and flag are written together in one call.
        db.setPremium(uuid, data.getPremiumKey(), data.isPremium());
        db.setKills(uuid, data.getKills());
        db.setDeaths(uuid, data.getDeaths());
        db.setEliminations(uuid, data.getEliminations());
        // Marked clean only after every write, so an exception part way leaves the data dirty for
        // the next save.
        data.markClean();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // An existing row stays as it is.
        if (!plugin.getDatabaseManager().playerExists(player.getUniqueId())) {
            plugin.getDatabaseManager().createPlayer(player.getUniqueId(), player.getName());
        }
    }
}
