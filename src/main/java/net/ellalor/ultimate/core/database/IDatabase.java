/*
 * Contract for a storage backend keyed by player UUID. It covers lifecycle calls (initialize, then
 * createTables, and finally shutdown), one getter and setter per stored player field and stat, a
 * ranked leaderboard, and per-day mission progress.
 */
package net.ellalor.ultimate.core.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface IDatabase {
    
    void initialize();
    
    void shutdown();
    
    /**
     * Callers own the returned connection and must close it; throws when none can be had.
     */
    Connection getConnection() throws SQLException;
    
    /**
     * Expected to run after initialize; DatabaseManager calls the two in that order.
     */
    void createTables();
    
    // Player data
    boolean playerExists(UUID uuid);
    void createPlayer(UUID uuid, String name);
    double getHearts(UUID uuid);
    void setHearts(UUID uuid, double hearts);
    double getMaxHearts(UUID uuid);
    void setMaxHearts(UUID uuid, double maxHearts);
    boolean hasPremium(UUID uuid);
    void setPremium(UUID uuid, String key, boolean premium);
    String getPremiumKey(UUID uuid);
    
    // Stats
    int getKills(UUID uuid);
    void setKills(UUID uuid, int kills);
    int getDeaths(UUID uuid);
    void setDeaths(UUID uuid, int deaths);
    int getEliminations(UUID uuid);
    void setEliminations(UUID uuid, int eliminations);
    
    // Leaderboard
    List<PlayerEntry> getLeaderboard(String sortBy, int limit);
    
    // Missions
    void saveMissionProgress(UUID uuid, int missionId, int progress, boolean completed, LocalDate date);
    /**
     * Returns mission id mapped to saved progress for one player on one date; the completed flag
     * is not part of the result.
     */
    Map<Integer, Integer> loadMissionProgress(UUID uuid, LocalDate date);
}
