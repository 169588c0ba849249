/*
 * Picks a storage backend from the configured database type, prepares it, and then passes every
 * player, stats, leaderboard and mission call straight through to it. The database field stays
 * null until initialize runs, so initialize must be called before any delegate or getConnection
 * call; shutdown is the only method that checks for null. Connections handed out by getConnection
 * belong to the caller, as the backend contract requires.
 */
package net.ellalor.ultimate.core.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

public class DatabaseManager {

    private final EllaLorUltimate plugin;
    private IDatabase database;

    public DatabaseManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    /**
     * Initialize database based on config setting
     */
    public void initialize() {
        // Lower-casing makes the setting case-insensitive, so "MySQL", "MYSQL" and "mysql" all
        // select the MySQL backend.
        String type = plugin.getConfigManager().getDbType().toLowerCase();
        
        switch (type) {
            case "mysql":
                database = new MySQLDatabase(plugin);
                break;
            case "sqlite":
                database = new SQLiteDatabase(plugin);
                break;
            // Any other value, for example "postgres", only logs a warning and falls back to
            // SQLite, so startup continues instead of failing on a bad setting.
            default:
                plugin.getLogger().warning("Unknown database type '" + type + "'. Defaulting to SQLite.");
                database = new SQLiteDatabase(plugin);
                break;
        }

        // Order matters: for MySQL, createTables borrows connections from the pool that initialize
        // builds, so creating tables first would find no data source.
        database.initialize();
        database.createTables();
    }

    /**
     * Shutdown database connections
     */
    public void shutdown() {
        // The null check makes shutdown a no-op when initialize never ran, for example if startup
        // stopped before the backend was chosen.
        if (database != null) {
            database.shutdown();
        }
    }

    public IDatabase getDatabase() {
        return database;
    }

    /**
     * Throws when the backend cannot obtain a connection.
     */
    public Connection getConnection() throws SQLException {
        return database.getConnection();
    }

    // --- Delegate methods ---
    
    public boolean playerExists(UUID uuid) {
        return database.playerExists(uuid);
    }

    public void createPlayer(UUID uuid, String name) {
        database.createPlayer(uuid, name);
    }

    public double getHearts(UUID uuid) {
        return database.getHearts(uuid);
    }

    public void setHearts(UUID uuid, double hearts) {
        database.setHearts(uuid, hearts);
    }

    public double getMaxHearts(UUID uuid) {
        return database.getMaxHearts(uuid);
    }

    public void setMaxHearts(UUID uuid, double maxHearts) {
        database.setMaxHearts(uuid, maxHearts);
    }

    public boolean hasPremium(UUID uuid) {
        return database.hasPremium(uuid);
    }

    public void setPremium(UUID uuid, String key, boolean premium) {
        database.setPremium(uuid, key, premium);
    }

    public String getPremiumKey(UUID uuid) {
        return database.getPremiumKey(uuid);
    }

    public int getKills(UUID uuid) {
        return database.getKills(uuid);
    }

    public void setKills(UUID uuid, int kills) {
        database.setKills(uuid, kills);
    }

    public int getDeaths(UUID uuid) {
        return database.getDeaths(uuid);
    }

    public void setDeaths(UUID uuid, int deaths) {
        database.setDeaths(uuid, deaths);
    }

    public int getEliminations(UUID uuid) {
        return database.getEliminations(uuid);
    }

    public void setEliminations(UUID uuid, int eliminations) {
        database.setEliminations(uuid, eliminations);
    }

    public List<PlayerEntry> getLeaderboard(String sortBy, int limit) {
        return database.getLeaderboard(sortBy, limit);
    }

    public void saveMissionProgress(UUID uuid, int missionId, int progress, boolean completed, LocalDate date) {
        database.saveMissionProgress(uuid, missionId, progress, completed, date);
    }

    public Map<Integer, Integer> loadMissionProgress(UUID uuid, LocalDate date) {
        return database.loadMissionProgress(uuid, date);
    }

}
