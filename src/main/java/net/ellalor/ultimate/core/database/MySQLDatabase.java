/*
 * Stores player records, stats and daily mission progress in MySQL through a HikariCP pool that
 * initialize builds from config values. Each public method borrows a pooled connection, runs one
 * prepared statement and returns the connection through try-with-resources; writes go through
 * executeUpdate and single numeric reads through queryDouble. SQL errors are logged and not
 * rethrown, so reads return a fallback (6.0 hearts, 20.0 max hearts, 0 for stats, false, an empty
 * string, list or map) and writes simply have no effect. dataSource is null until initialize, so
 * it must run before every other method.
 */
package net.ellalor.ultimate.core.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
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
import net.ellalor.ultimate.core.config.ConfigManager;

public class MySQLDatabase implements IDatabase {

    private final EllaLorUltimate plugin;
    /**
     * Null until initialize and closed by shutdown; every query path reaches it through
     * getConnection.
     */
    private HikariDataSource dataSource;

    public MySQLDatabase(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        ConfigManager cfg = plugin.getConfigManager();
        HikariConfig hikari = new HikariConfig();

        String url = "jdbc:mysql://" + cfg.getMysqlHost() + ":" + cfg.getMysqlPort() + "/" + cfg.getMysqlDatabase()
                + "?useSSL=false&serverTimezone=UTC";
        hikari.setJdbcUrl(url);
        hikari.setUsername(cfg.getMysqlUsername());
        hikari.setPassword(cfg.getMysqlPassword());

        // Apply pool settings from config
        hikari.setMaximumPoolSize(cfg.getPoolMaxSize());
        // HikariCP takes these timeout and lifetime values in milliseconds, so the config values
        // are read in that unit.
        hikari.setMinimumIdle(cfg.getPoolMinIdle());
        hikari.setConnectionTimeout(cfg.getPoolConnectionTimeout());
        hikari.setIdleTimeout(cfg.getPoolIdleTimeout());
        hikari.setMaxLifetime(cfg.getPoolMaxLifetime());
        // Connector/J caches prepared statements on the client side, up to 250 statements of up to
        // 2048 characters of SQL each; this pays off because every method here prepares the same
        // fixed SQL strings on each call.
        hikari.addDataSourceProperty("cachePrepStmts", "true");
        hikari.addDataSourceProperty("prepStmtCacheSize", "250");
        hikari.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");

        dataSource = new HikariDataSource(hikari);
        plugin.getLogger().info("MySQL connection pool initialized.");
    }

    @Override
    public void shutdown() {
        // The isClosed check lets shutdown be called more than once without closing the pool
        // twice.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        try {
            // Closing the returned connection hands it back to the pool rather than ending the
            // socket, which is why callers close it in try-with-resources.
            return dataSource.getConnection();
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to get MySQL connection: " + e.getMessage());
            // Rethrown, so that the try-with-resources callers handle it in their SQLException
            // handlers.
            throw e;
        }
    }

    @Override
    public void createTables() {
        // The column defaults 6.0 and 20.0 match the values createPlayer inserts, the fallbacks
        // used by getHearts and getMaxHearts, and the PlayerData defaults. CREATE TABLE IF NOT
        // EXISTS leaves an existing table as it is, so new columns are not added to a table that
        // already exists.
        executeUpdate("CREATE TABLE IF NOT EXISTS players ("
                + "uuid VARCHAR(36) PRIMARY KEY, "
                + "name VARCHAR(16) NOT NULL, "
                + "hearts DOUBLE DEFAULT 6.0, "
                + "max_hearts DOUBLE DEFAULT 20.0, "
                + "premium BOOLEAN DEFAULT FALSE, "
                + "premium_key VARCHAR(20), "
                + "kills INT DEFAULT 0, "
                + "deaths INT DEFAULT 0, "
                + "eliminations INT DEFAULT 0, "
                + "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + "updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP"
                + ")");

        executeUpdate("CREATE TABLE IF NOT EXISTS teams ("
                + "id INT AUTO_INCREMENT PRIMARY KEY, "
                + "name VARCHAR(32) NOT NULL, "
                + "leader_uuid VARCHAR(36) NOT NULL, "
                + "members TEXT, "
                + "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP"
                + ")");

        // The composite key allows one row per player, mission and day; saveMissionProgress relies
        // on it to turn a repeat save into an update.
        executeUpdate("CREATE TABLE IF NOT EXISTS missions ("
                + "uuid VARCHAR(36) NOT NULL, "
                + "mission_id INT NOT NULL, "
                + "progress INT DEFAULT 0, "
                + "completed BOOLEAN DEFAULT FALSE, "
                + "date DATE NOT NULL, "
                + "PRIMARY KEY (uuid, mission_id, date)"
                + ")");

        plugin.getLogger().info("MySQL tables created/verified.");
    }

    @Override
    public boolean playerExists(UUID uuid) {
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A row is returned only when the uuid is stored, so next() alone answers the
                // question.
                return rs.next();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("playerExists error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void createPlayer(UUID uuid, String name) {
        // INSERT IGNORE skips a uuid that already exists, so calling this for a returning player
        // keeps their stored hearts and stats instead of resetting them.
        executeUpdate("INSERT IGNORE INTO players (uuid, name, hearts, max_hearts) VALUES (?, ?, ?, ?)",
                uuid.toString(), name, 6.0, 20.0);
    }

    @Override
    public double getHearts(UUID uuid) {
        // A missing row or a failed query both yield 6.0, the same value a new player starts with.
        return queryDouble(uuid, "SELECT hearts FROM players WHERE uuid = ?", 6.0);
    }

    @Override
    public void setHearts(UUID uuid, double hearts) {
        // Arguments follow placeholder order: value first, uuid last. An UPDATE that matches no
        // row changes nothing, so the player must have been created first.
        executeUpdate("UPDATE players SET hearts = ?, updated_at = CURRENT_TIMESTAMP WHERE uuid = ?", hearts, uuid.toString());
    }

    @Override
    public double getMaxHearts(UUID uuid) {
        return queryDouble(uuid, "SELECT max_hearts FROM players WHERE uuid = ?", 20.0);
    }

    @Override
    public void setMaxHearts(UUID uuid, double maxHearts) {
        executeUpdate("UPDATE players SET max_hearts = ?, updated_at = CURRENT_TIMESTAMP WHERE uuid = ?", maxHearts, uuid.toString());
    }

    @Override
    public boolean hasPremium(UUID uuid) {
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT premium FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Short-circuit: with no row the column is never read and the result is false.
                return rs.next() && rs.getBoolean("premium");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("hasPremium error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void setPremium(UUID uuid, String key, boolean premium) {
        executeUpdate("UPDATE players SET premium = ?, premium_key = ?, updated_at = CURRENT_TIMESTAMP WHERE uuid = ?", premium, key, uuid.toString());
    }

    @Override
    public String getPremiumKey(UUID uuid) {
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT premium_key FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A row whose premium_key is SQL NULL yields null from getString, so callers can
                // receive null as well as the empty string used for a missing row or an error.
                return rs.next() ? rs.getString("premium_key") : "";
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("getPremiumKey error: " + e.getMessage());
            return "";
        }
    }

    @Override
    public int getKills(UUID uuid) {
        // The INT column is read through queryDouble and cast back; any int is exact as a double,
        // e.g. 42 becomes 42.0 and then 42 again.
        return (int) queryDouble(uuid, "SELECT kills FROM players WHERE uuid = ?", 0);
    }

    @Override
    public void setKills(UUID uuid, int kills) {
        executeUpdate("UPDATE players SET kills = ?, updated_at = CURRENT_TIMESTAMP WHERE uuid = ?", kills, uuid.toString());
    }

    @Override
    public int getDeaths(UUID uuid) {
        return (int) queryDouble(uuid, "SELECT deaths FROM players WHERE uuid = ?", 0);
    }

    @Override
    public void setDeaths(UUID uuid, int deaths) {
        executeUpdate("UPDATE players SET deaths = ?, updated_at = CURRENT_TIMESTAMP WHERE uuid = ?", deaths, uuid.toString());
    }

    @Override
    public int getEliminations(UUID uuid) {
        return (int) queryDouble(uuid, "SELECT eliminations FROM players WHERE uuid = ?", 0);
    }

    @Override
    public void setEliminations(UUID uuid, int eliminations) {
        executeUpdate("UPDATE players SET eliminations = ?, updated_at = CURRENT_TIMESTAMP WHERE uuid = ?", eliminations, uuid.toString());
    }

    @Override
    public List<PlayerEntry> getLeaderboard(String sortBy, int limit) {
        // The caller's text only selects one of four fixed column names, so nothing from sortBy
        // reaches the SQL itself; any other value, e.g. "wins", sorts by hearts.
        String column = switch (sortBy.toLowerCase()) {
            case "kills" -> "kills";
            case "deaths" -> "deaths";
            case "eliminations" -> "eliminations";
            default -> "hearts";
        };

        List<PlayerEntry> entries = new ArrayList<>();
        // Aliasing the chosen column as value lets one getDouble("value") read hearts or an INT
        // stat alike; INT values arrive as doubles.
        String sql = "SELECT uuid, name, " + column + " AS value FROM players ORDER BY value DESC LIMIT ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                // Ranks follow row order starting at 1, so tied values still get distinct ranks,
                // e.g. kills 10, 10 and 5 become ranks 1, 2 and 3.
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
            // On an error the method returns whatever rows were collected before the failure,
            // which may be an empty list.
            plugin.getLogger().severe("getLeaderboard error: " + e.getMessage());
        }
        return entries;
    }

    @Override
    public void saveMissionProgress(UUID uuid, int missionId, int progress, boolean completed, LocalDate date) {
        // Seven arguments: five for the INSERT, then progress and completed again for the UPDATE
        // clause. A row that already exists for the same uuid, mission and date is overwritten
        // with the new values. LocalDate.toString gives the ISO yyyy-MM-dd form that a MySQL DATE
        // column accepts.
        executeUpdate("INSERT INTO missions (uuid, mission_id, progress, completed, date) VALUES (?, ?, ?, ?, ?) "
                + "ON DUPLICATE KEY UPDATE progress = ?, completed = ?",
                uuid.toString(), missionId, progress, completed, date.toString(), progress, completed);
    }

    @Override
    public Map<Integer, Integer> loadMissionProgress(UUID uuid, LocalDate date) {
        Map<Integer, Integer> missions = new HashMap<>();
        String sql = "SELECT mission_id, progress FROM missions WHERE uuid = ? AND date = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            // The date is bound as the same ISO string used when saving, so a day's rows match
            // exactly.
            ps.setString(2, date.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Only mission id and progress are kept; the primary key ensures one row per
                    // mission for the given date, so no entry is overwritten.
                    missions.put(rs.getInt("mission_id"), rs.getInt("progress"));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("loadMissionProgress error: " + e.getMessage());
        }
        return missions;
    }

    // --- Private helpers ---

    private double queryDouble(UUID uuid, String sql, double def) {
        // The SQL must contain exactly one placeholder, which is bound to the uuid, and the first
        // selected column is read. A missing row or an error returns def, while a SQL NULL value
        // reads as 0.0 through getDouble.
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getDouble(1) : def;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("queryDouble error: " + e.getMessage());
            return def;
        }
    }

    /**
     * Arguments are bound in order to placeholders 1 to n through setObject, which lets the driver
     * pick the SQL type from the Java value (String, Double, Integer, Boolean). A failure is only
     * logged, so callers cannot tell whether the write happened.
     */
    private void executeUpdate(String sql, Object... args) {
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("executeUpdate error: " + e.getMessage());
        }
    }
}
