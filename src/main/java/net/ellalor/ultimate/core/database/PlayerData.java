/*
 * In-memory copy of one player's row, holding the same fields and defaults as the players table.
 * Each setter sets the dirty flag even when the new value equals the old one, and only markClean
 * clears it. A record built from defaults starts dirty, while one built from supplied values
 * starts clean.
 */
package net.ellalor.ultimate.core.database;

import java.util.UUID;

/**
 * Cached player data for fast in-memory access.
 * Changes are marked dirty until markClean() is called.
 */
public class PlayerData {

    private final UUID uuid;
    private String name;
    private double hearts;
    private double maxHearts;
    private boolean premium;
    private String premiumKey;
    private int kills;
    private int deaths;
    private int eliminations;
    /**
     * True when any setter has run since construction with values or since the last markClean.
     */
    private boolean dirty;

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
        this.name = "";
        // These defaults match the players table defaults and the MySQL fallbacks for a missing
        // row.
        this.hearts = 6.0;
        this.maxHearts = 20.0;
        this.premium = false;
        this.premiumKey = "";
        this.kills = 0;
        this.deaths = 0;
        this.eliminations = 0;
        // Starts dirty because the default values have not been written anywhere yet.
        this.dirty = true;
    }

    public PlayerData(UUID uuid, String name, double hearts, double maxHearts, 
                      boolean premium, String premiumKey, int kills, int deaths, int eliminations) {
        this.uuid = uuid;
        this.name = name;
        this.hearts = hearts;
        this.maxHearts = maxHearts;
        this.premium = premium;
        this.premiumKey = premiumKey;
        this.kills = kills;
        this.deaths = deaths;
        this.eliminations = eliminations;
        // Starts clean because all values are supplied by the caller.
        this.dirty = false;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.dirty = true;
    }

    public double getHearts() {
        return hearts;
    }

    public void setHearts(double hearts) {
        // Negative input is clamped to 0, e.g. setHearts(-2.5) stores 0.0, which isEliminated
        // reports as eliminated; there is no upper clamp against maxHearts.
        this.hearts = Math.max(0, hearts);
        this.dirty = true;
    }

    public double getMaxHearts() {
        return maxHearts;
    }

    public void setMaxHearts(double maxHearts) {
        this.maxHearts = maxHearts;
        this.dirty = true;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
        this.dirty = true;
    }

    public String getPremiumKey() {
        return premiumKey;
    }

    public void setPremiumKey(String premiumKey) {
        this.premiumKey = premiumKey;
        this.dirty = true;
    }

    public int getKills() {
        return kills;
    }

    public void setKills(int kills) {
        this.kills = kills;
        this.dirty = true;
    }

    public int getDeaths() {
        return deaths;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
        this.dirty = true;
    }

    public int getEliminations() {
        return eliminations;
    }

    public void setEliminations(int eliminations) {
        this.eliminations = eliminations;
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markClean() {
        this.dirty = false;
    }

    /**
     * Because setHearts never stores a negative value, this is true exactly when hearts is 0.
     */
    public boolean isEliminated() {
        return hearts <= 0;
    }

}
