/*
 * Stores per-player stats, premium state and daily mission progress in one SQLite file, using a
 * single JDBC connection. initialize must run before any query, because every method uses the
 * connection field directly. createTables then makes sure the three tables exist. Reads and writes
 * go through two helpers: queryDouble fetches one numeric column by uuid with a fallback, and
 * executeUpdate binds arguments in order and runs a write. SQL errors are logged and swallowed, so
 * getters fall back to defaults or empty results and setters fail without telling the caller.
 */
package net.ellalor.ultimate.core.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

public class SQLiteDatabase implements IDatabase {

    private final EllaLorUltimate plugin;
    private final File databaseFile;
    /**
     * The one shared connection. It stays null until initialize succeeds and is closed by
     * shutdown.
     */
    private Connection connection;

    public SQLiteDatabase(EllaLorUltimate plugin) {
        this.plugin = plugin;
        // The file name comes from the plugin config and is resolved inside the plugin's data
        // folder.
        this.databaseFile = new File(plugin.getDataFolder(), plugin.getConfigManager().getSqliteFile());
    }

    @Override
    public void initialize() {
        try {
            // Missing parent directories are created first, so the database file can be opened
            // inside them.
            if (!databaseFile.getParentFile().exists()) {
                databaseFile.getParentFile().mkdirs();
            }
            // Loads the SQLite JDBC driver class so DriverManager can resolve the jdbc:sqlite URL.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
            plugin.getLogger().info("SQLite database connected: " + databaseFile.getName());
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to initialize SQLite: " + e.getMessage());
        }
    }

    @Override
    public void shutdown() {
        try {
            // Checking for null and closed lets shutdown run after a failed initialize, or a
            // second time, without error.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error closing SQLite: " + e.getMessage());
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void createTables() {
        // IF NOT EXISTS keeps existing tables and data across restarts. The defaults of 6.0 hearts
        // and 20.0 max hearts match the values createPlayer writes.
        executeUpdate("CREATE TABLE IF NOT EXISTS players (" +
                "uuid TEXT PRIMARY KEY, " +
                "name TEXT NOT NULL, " +
                "hearts REAL DEFAULT 6.0, " +
                "max_hearts REAL DEFAULT 20.0, " +
                "premium INTEGER DEFAULT 0, " +
                "premium_key TEXT, " +
                "kills INTEGER DEFAULT 0, " +
                "deaths INTEGER DEFAULT 0, " +
                "eliminations INTEGER DEFAULT 0, " +
                "created_at TEXT DEFAULT (datetime('now')), " +
                "updated_at TEXT DEFAULT (datetime('now'))" +
                ")");

        executeUpdate("CREATE TABLE IF NOT EXISTS teams (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT NOT NULL, " +
                "leader_uuid TEXT NOT NULL, " +
                "members TEXT, " +
                "created_at TEXT DEFAULT (datetime('now'))" +
                ")");

        // The composite key allows one row per player, mission and day, which saveMissionProgress
        // relies on to overwrite rather than duplicate.
        executeUpdate("CREATE TABLE IF NOT EXISTS missions (" +
                "uuid TEXT NOT NULL, " +
                "mission_id INTEGER NOT NULL, " +
                "progress INTEGER DEFAULT 0, " +
                "completed INTEGER DEFAULT 0, " +
                "date TEXT NOT NULL, " +
                "PRIMARY KEY (uuid, mission_id, date)" +
                ")");

        plugin.getLogger().info("SQLite tables created/verified.");
    }

    @Override
    public boolean playerExists(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Only whether a row comes back matters; the selected constant is never read.
                return rs.next();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("playerExists error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void createPlayer(UUID uuid, String name) {
        // INSERT OR IGNORE leaves an existing row with this uuid untouched, so calling it for a
        // known player keeps their stats and stored name.
        executeUpdate("INSERT OR IGNORE INTO players (uuid, name, hearts, max_hearts) VALUES (?, ?, ?, ?)",
                uuid.toString(), name, 6.0, 20.0);
    }

    @Override
    public double getHearts(UUID uuid) {
        // Falls back to 6.0 when the player has no row or the query fails, the same value a new
        // player starts with.
        return queryDouble("SELECT hearts FROM players WHERE uuid = ?", uuid.toString(), 6.0);
    }

    @Override
    public void setHearts(UUID uuid, double hearts) {
        // Changes nothing when no row has this uuid, so createPlayer must run first for the value
        // to be stored.
        executeUpdate("UPDATE players SET hearts = ?, updated_at = datetime('now') WHERE uuid = ?",
                hearts, uuid.toString());
    }

    @Override
    public double getMaxHearts(UUID uuid) {
        return queryDouble("SELECT max_hearts FROM players WHERE uuid = ?", uuid.toString(), 20.0);
    }

    @Override
    public void setMaxHearts(UUID uuid, double maxHearts) {
        executeUpdate("UPDATE players SET max_hearts = ?, updated_at = datetime('now') WHERE uuid = ?",
                maxHearts, uuid.toString());
    }

    @Override
    public boolean hasPremium(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT premium FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Premium is stored as 1 or 0, and a missing row counts as not premium.
                return rs.next() && rs.getInt("premium") == 1;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("hasPremium error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void setPremium(UUID uuid, String key, boolean premium) {
        // The key is written together with the flag, so revoking with a null key also clears the
        // stored key.
        executeUpdate("UPDATE players SET premium = ?, premium_key = ?, updated_at = datetime('now') WHERE uuid = ?",
                premium ? 1 : 0, key, uuid.toString());
    }

    @Override
    public String getPremiumKey(UUID uuid) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT premium_key FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Returns an empty string for an unknown player, but null when the row exists and
                // no key was ever set.
                return rs.next() ? rs.getString("premium_key") : "";
            }
        } catch (SQLException e) {
            // Unlike the other readers, this error path does not log.
            return "";
        }
    }

    /**
     * Counters are read through queryDouble and cast back to int, so a missing row yields 0.
     */
    @Override public int getKills(UUID uuid) { return (int) queryDouble("SELECT kills FROM players WHERE uuid = ?", uuid.toString(), 0); }
    @Override public void setKills(UUID uuid, int kills) { executeUpdate("UPDATE players SET kills = ?, updated_at = datetime('now') WHERE uuid = ?", kills, uuid.toString()); }
    @Override public int getDeaths(UUID uuid) { return (int) queryDouble("SELECT deaths FROM players WHERE uuid = ?", uuid.toString(), 0); }
    @Override public void setDeaths(UUID uuid, int deaths) { executeUpdate("UPDATE players SET deaths = ?, updated_at = datetime('now') WHERE uuid = ?", deaths, uuid.toString()); }
    @Override public int getEliminations(UUID uuid) { return (int) queryDouble("SELECT eliminations FROM players WHERE uuid = ?", uuid.toString(), 0); }
    @Override public void setEliminations(UUID uuid, int eliminations) { executeUpdate("UPDATE players SET eliminations = ?, updated_at = datetime('now') WHERE uuid = ?", eliminations, uuid.toString()); }

    @Override
    public List<PlayerEntry> getLeaderboard(String sortBy, int limit) {
        // Any sortBy other than the three counter names, matched case-insensitively, ranks by
        // hearts. Only one of four fixed column names is therefore placed into the SQL text.
        String column = switch (sortBy.toLowerCase()) {
            case "kills" -> "kills";
            case "deaths" -> "deaths";
            case "eliminations" -> "eliminations";
            default -> "hearts";
        };
        List<PlayerEntry> entries = new ArrayList<>();
        String sql = "SELECT uuid, name, " + column + " AS value FROM players ORDER BY value DESC LIMIT ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                // Ranks follow row order starting at 1, so tied values still get distinct ranks;
                // two players on 5 kills become ranks 1 and 2.
                int rank = 1;
                while (rs.next()) {
                    entries.add(new PlayerEntry(
                            UUID.fromString(rs.getString("uuid")),
                            rs.getString("name"),
                            rs.getDouble("value"),
                            rank++
                    ));
                }
            }
        } catch (SQLException e) {
            // Rows read before the error are still returned.
            plugin.getLogger().severe("getLeaderboard error: " + e.getMessage());
        }
        return entries;
    }

    @Override
    public void saveMissionProgress(UUID uuid, int missionId, int progress, boolean completed, LocalDate date) {
        // The date is stored in ISO year-month-day text. INSERT OR REPLACE replaces that day's row
        // for the mission, so the stored progress is the latest value passed in.
        executeUpdate("INSERT OR REPLACE INTO missions (uuid, mission_id, progress, completed, date) VALUES (?, ?, ?, ?, ?)",
                uuid.toString(), missionId, progress, completed ? 1 : 0, date.toString());
    }

    @Override
    public Map<Integer, Integer> loadMissionProgress(UUID uuid, LocalDate date) {
        Map<Integer, Integer> missions = new HashMap<>();
        // The date is compared as the same ISO string saveMissionProgress writes, so only that
        // day's rows match. The completed column is not read.
        String sql = "SELECT mission_id, progress FROM missions WHERE uuid = ? AND date = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, date.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Maps mission id to progress; a player with no rows that day gets an empty
                    // map.
                    missions.put(rs.getInt("mission_id"), rs.getInt("progress"));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("loadMissionProgress error: " + e.getMessage());
        }
        return missions;
    }

    private double queryDouble(String sql, String uuid, double def) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid);
            try (ResultSet rs = ps.executeQuery()) {
                // Reads the first column, so the SQL must select the wanted value first and take
                // the uuid as its only parameter. INTEGER columns also come back as doubles here.
                return rs.next() ? rs.getDouble(1) : def;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("queryDouble error: " + e.getMessage());
            return def;
        }
    }

    private void executeUpdate(String sql, Object... args) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based, so args must be given in the order of their
                // placeholders.
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            // The error is only logged, so callers get no signal that the write failed.
            plugin.getLogger().severe("executeUpdate error: " + e.getMessage());
        }
    }
}
