/*
 * Reads the plugin's config.yml through Bukkit into one typed field per setting and exposes each
 * setting through a plain getter. loadConfig, and reload which only calls it, make sure the file
 * exists, re-read it from disk, then copy every value in one pass in loadValues, with an inline
 * fallback for each key that is absent. Until loadConfig has run, every getter returns Java's
 * default for its type: null, 0 or false. The getters never touch the file, so an edit on disk
 * becomes visible only after the next reload. getPremiumDefaults stands apart and builds a map of
 * fixed literals without reading the configuration.
 */
package net.ellalor.ultimate.core.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.configuration.file.FileConfiguration;

// Lädt und verwaltet die Plugin-Konfiguration und stellt sie typisiert bereit.
public class ConfigManager {

    /**
     * Owning plugin, used here only for its config lifecycle calls saveDefaultConfig, reloadConfig
     * and getConfig.
     */
    private final EllaLorUltimate plugin;

    // Rohzugriff auf die FileConfiguration
    private FileConfiguration config;

    // --- Datenbank ---
    private String dbType;
    /**
     * The MySQL and SQLite fields are all filled on every load whatever dbType says, so both sets
     * are always populated and choosing between them is left to the caller.
     */
    private String mysqlHost;
    private int mysqlPort;
    private String mysqlDatabase;
    private String mysqlUsername;
    private String mysqlPassword;
    private String sqliteFile;
    /**
     * Pool sizes and timeouts are stored as the raw ints under database.pool; no unit conversion
     * or range check happens here, so for example a min-idle larger than max-size is kept as read.
     */
    private int poolMaxSize;
    private int poolMinIdle;
    private int poolConnectionTimeout;
    private int poolIdleTimeout;
    private int poolMaxLifetime;

    // --- Premium ---
    private String premiumKey;
    private boolean premiumDebug;

    // --- Herz-Mechanik ---
    private int startHearts;
    private int maxHearts;
    /**
     * maxHearts and maxHeartsPremium come from separate keys, and nothing here checks that
     * start-hearts or revive-hearts stay below either cap.
     */
    private int maxHeartsPremium;
    private int lossOnDeath;
    private int reviveHearts;
    private boolean glowEnabled;
    private int glowDuration;
    /**
     * Both heart display strings are markup text kept exactly as read; this class neither parses
     * nor validates them.
     */
    private String heartFullColor;
    private String heartEmptyColor;

    // --- Kampfsperre ---
    private int combatTimerSeconds;
    private String combatDisplay;
    /**
     * Holds whatever list Bukkit returns for combat.blocked-commands; each load assigns a new list
     * instead of clearing the old one.
     */
    private List<String> blockedCommands;

    // Item-Blocker
    private boolean blockerGap;
    private boolean blockerNetherite;
    private boolean blockerObsidian;
    private boolean blockerDiamonds;
    private boolean blockerMending;
    private boolean blockerMace;
    private boolean blockerTrident;
    private boolean blockerVillage;
    private boolean blockerElytra;
    private boolean blockerTotem;
    private boolean blockerCrystal;
    private boolean blockerAnchor;

    // --- Boss-Events ---
    private boolean bossEnabled;
    private int bossMinPlayers;
    /**
     * Measured in ticks; the default 72000 is one hour at Minecraft's standard 20 ticks per
     * second.
     */
    private int bossIntervalTicks;
    private int bossSpawnRadius;
    private double bossHealth;
    private double bossDamage;
    private int bossRewardKills;

    // --- Elderguardian ---
    private boolean elderEnabled;
    private boolean elderDisableWithoutPremium;

    // --- Border ---
    private boolean borderEnabled;
    /**
     * Three sizes are read independently: border.start-size, border.size and start.border-size,
     * each falling back to 100 but never linked, so changing one key leaves the other two as
     * configured.
     */
    private int borderStartSize;
    private int borderStartCenterX;
    private int borderStartCenterZ;
    private double borderDamageAmount;
    private int borderWarningDistance;
    private int borderSize;
    private boolean borderDynamic;
    private int borderDuration;
    private int borderSpeed;

    // --- Start-System ---
    private int startCountdownSeconds;
    private int startRadius;
    private int startBorderSize;
    private boolean startSetBorder;
    private boolean startTeleportOnStart;

    // --- Discord-Bot ---
    private String discordToken;
    private String discordGuildId;
    private String discordLogChannel;
    private boolean discordRoleSync;
    private boolean discordEventAnnouncements;

    // ==================== Konstruktor ===============================================================================

    public ConfigManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    // ==================== Laden =====================================================================================

    // Erzeugt config.yml bei Bedarf, lädt sie neu und liest alle Werte aus
    public void loadConfig() {
        // Writes the bundled config.yml only when no file exists yet, so user edits survive; it
        // comes first so that reloadConfig has a file to read.
        plugin.saveDefaultConfig();
        // Re-reads the file from disk; without it getConfig would keep handing back the copy
        // loaded earlier and a reload would miss edits.
        plugin.reloadConfig();
        // Must be set before loadValues, which reads only through this field; on the first load it
        // would otherwise still be null.
        this.config = plugin.getConfig();
        loadValues();
    }

    /**
     * Copies each key into its field with a literal fallback. Bukkit's getInt returns the fallback
     * when the key is missing or holds no number, so a port written as text yields 3306, while a
     * fractional value such as 3.7 is truncated to 3. getBoolean likewise falls back unless the
     * stored value is a real boolean.
     */
    private void loadValues() {
        // Datenbank
        dbType = config.getString("database.type", "sqlite");
        mysqlHost = config.getString("database.mysql.host", "localhost");
        mysqlPort = config.getInt("database.mysql.port", 3306);
        mysqlDatabase = config.getString("database.mysql.database", "minecraft_helden");
        mysqlUsername = config.getString("database.mysql.username", "root");
        mysqlPassword = config.getString("database.mysql.password", "");
        sqliteFile = config.getString("database.sqlite.file", "data.db");
        poolMaxSize = config.getInt("database.pool.max-size", 10);
        poolMinIdle = config.getInt("database.pool.min-idle", 2);
        poolConnectionTimeout = config.getInt("database.pool.connection-timeout", 30000);
        poolIdleTimeout = config.getInt("database.pool.idle-timeout", 600000);
        poolMaxLifetime = config.getInt("database.pool.max-lifetime", 1800000);

        // Premium
        premiumKey = config.getString("premium.key", "");
        premiumDebug = config.getBoolean("premium.debug", false);

        // Herz-Mechanik
        startHearts = config.getInt("hearts.start-hearts", 3);
        maxHearts = config.getInt("hearts.max-hearts", 10);
        maxHeartsPremium = config.getInt("hearts.max-hearts-premium", 20);
        lossOnDeath = config.getInt("hearts.loss-on-death", 1);
        reviveHearts = config.getInt("hearts.revive-hearts", 3);
        glowEnabled = config.getBoolean("hearts.glow.enabled", false);
        glowDuration = config.getInt("hearts.glow.duration-seconds", 60);
        heartFullColor = config.getString("hearts.display.full-color", "<gradient:#00AAFF:#55DDFF>♥</gradient>");
        heartEmptyColor = config.getString("hearts.display.empty-color", "<gray>♥</gray>");

        // Kampfsperre
        combatTimerSeconds = config.getInt("combat.timer-seconds", 30);
        combatDisplay = config.getString("combat.display", "actionbar");
        // getStringList takes no fallback argument; for a missing key Bukkit returns an empty
        // list, so blockedCommands is not null after a load.
        blockedCommands = config.getStringList("combat.blocked-commands");

        // Item-Blocker
        blockerGap = config.getBoolean("combat.blocker.gap", false);
        blockerNetherite = config.getBoolean("combat.blocker.netherite", false);
        blockerObsidian = config.getBoolean("combat.blocker.obsidian", false);
        blockerDiamonds = config.getBoolean("combat.blocker.diamonds", false);
        blockerMending = config.getBoolean("combat.blocker.mending", false);
        blockerMace = config.getBoolean("combat.blocker.mace", false);
        blockerTrident = config.getBoolean("combat.blocker.trident", false);
        blockerVillage = config.getBoolean("combat.blocker.village", false);
        blockerElytra = config.getBoolean("combat.blocker.elytra", false);
        blockerTotem = config.getBoolean("combat.blocker.totem", false);
        blockerCrystal = config.getBoolean("combat.blocker.crystal", false);
        blockerAnchor = config.getBoolean("combat.blocker.anchor", false);

        // Boss-Events
        bossEnabled = config.getBoolean("boss-events.enabled", true);
        bossMinPlayers = config.getInt("boss-events.min-players", 5);
        bossIntervalTicks = config.getInt("boss-events.interval-ticks", 72000);
        bossSpawnRadius = config.getInt("boss-events.spawn-radius", 20);
        // getDouble accepts any number, so an integer such as 200 in the file is stored as 200.0.
        bossHealth = config.getDouble("boss-events.health", 200.0);
        bossDamage = config.getDouble("boss-events.damage", 8.0);
        bossRewardKills = config.getInt("boss-events.reward-kills", 10);

        // Elderguardian
        elderEnabled = config.getBoolean("elder.enabled", true);
        elderDisableWithoutPremium = config.getBoolean("elder.disable-without-premium", true);

        // Border
        borderEnabled = config.getBoolean("border.enabled", false);
        borderStartSize = config.getInt("border.start-size", 100);
        borderStartCenterX = config.getInt("border.start-center-x", 0);
        borderStartCenterZ = config.getInt("border.start-center-z", 0);
        borderDamageAmount = config.getDouble("border.damage-amount", 1.0);
        borderWarningDistance = config.getInt("border.warning-distance", 10);
        borderSize = config.getInt("border.size", 100);
        borderDynamic = config.getBoolean("border.dynamic", false);
        // Duration and speed are independent ints; nothing here ties them to each other or to
        // borderDynamic.
        borderDuration = config.getInt("border.duration-seconds", 3);
        borderSpeed = config.getInt("border.speed-blocks-per-tick", 1);

        // Start-System
        startCountdownSeconds = config.getInt("start.countdown-seconds", 10);
        startRadius = config.getInt("start.radius", 200);
        startBorderSize = config.getInt("start.border-size", 100);
        // Both start flags fall back to true, unlike most booleans in this class.
        startSetBorder = config.getBoolean("start.set-border", true);
        startTeleportOnStart = config.getBoolean("start.teleport-on-start", true);

        // Discord
        discordToken = config.getString("discord.bot-token", "");
        discordGuildId = config.getString("discord.guild-id", "");
        discordLogChannel = config.getString("discord.log-channel", "");
        discordRoleSync = config.getBoolean("discord.role-sync", false);
        discordEventAnnouncements = config.getBoolean("discord.event-announcements", false);
    }

    // Liefert die Standardwerte der Premium-Einstellungen
    public Map<String, Object> getPremiumDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        // Herz-Mechanik
        defaults.put("hearts.max-hearts-premium", 20);
        defaults.put("hearts.glow.enabled", false);
        defaults.put("hearts.glow.duration-seconds", 60);
        // Kampfsperre
        defaults.put("combat.display", "actionbar");
        defaults.put("combat.blocker.gap", false);
        defaults.put("combat.blocker.netherite", false);
        defaults.put("combat.blocker.obsidian", false);
        defaults.put("combat.blocker.diamonds", false);
        defaults.put("combat.blocker.mending", false);
        defaults.put("combat.blocker.mace", false);
        defaults.put("combat.blocker.trident", false);
        defaults.put("combat.blocker.village", false);
        defaults.put("combat.blocker.elytra", false);
        defaults.put("combat.blocker.totem", false);
        defaults.put("combat.blocker.crystal", false);
        defaults.put("combat.blocker.anchor", false);
        // Boss-Events
        defaults.put("boss-events.min-players", 5);
        defaults.put("boss-events.interval-ticks", 72000);
        defaults.put("boss-events.spawn-radius", 20);
        // Written as 200.0 and 8.0 so they are boxed as Double, while the whole-number entries
        // above are boxed as Integer; code that casts map values must expect both types.
        defaults.put("boss-events.health", 200.0);
        defaults.put("boss-events.damage", 8.0);
        defaults.put("boss-events.reward-kills", 10);
        // Elderguardian
        defaults.put("elder.enabled", true);
        defaults.put("elder.disable-without-premium", true);
        // Border
        defaults.put("border.size", 100);
        defaults.put("border.dynamic", false);
        return defaults;
    }

    // Lädt die Konfiguration neu
    public void reload() {
        // Runs the full loadConfig path, so a deleted config.yml is recreated from the bundled
        // default before reading. Primitive values handed out earlier keep their old value;
        // callers see new settings only by calling the getters again.
        loadConfig();
    }

    // ==================== Getter: Datenbank =========================================================================

    public String getDbType() {
        // Returned exactly as read with no case normalisation, so "SQLite" and "sqlite" are
        // different strings here.
        return dbType;
    }

    public String getMysqlHost() {
        return mysqlHost;
    }

    public int getMysqlPort() {
        return mysqlPort;
    }

    public String getMysqlDatabase() {
        return mysqlDatabase;
    }

    public String getMysqlUsername() {
        return mysqlUsername;
    }

    public String getMysqlPassword() {
        return mysqlPassword;
    }

    public String getSqliteFile() {
        return sqliteFile;
    }

    public int getPoolMaxSize() {
        return poolMaxSize;
    }

    public int getPoolMinIdle() {
        return poolMinIdle;
    }

    public int getPoolConnectionTimeout() {
        return poolConnectionTimeout;
    }

    public int getPoolIdleTimeout() {
        return poolIdleTimeout;
    }

    public int getPoolMaxLifetime() {
        return poolMaxLifetime;
    }

    // ==================== Getter: Premium ===========================================================================

    public String getPremiumKey() {
        return premiumKey;
    }

    public boolean isPremiumDebug() {
        return premiumDebug;
    }

    // ==================== Getter: Herz-Mechanik =====================================================================

    public int getStartHearts() {
        return startHearts;
    }

    public int getMaxHearts() {
        return maxHearts;
    }

    public int getMaxHeartsPremium() {
        return maxHeartsPremium;
    }

    public int getLossOnDeath() {
        return lossOnDeath;
    }

    public int getReviveHearts() {
        return reviveHearts;
    }

    public boolean isGlowEnabled() {
        return glowEnabled;
    }

    public int getGlowDuration() {
        return glowDuration;
    }

    public String getHeartFullColor() {
        return heartFullColor;
    }

    public String getHeartEmptyColor() {
        return heartEmptyColor;
    }

    // ==================== Getter: Kampfsperre =======================================================================

    public int getCombatTimerSeconds() {
        return combatTimerSeconds;
    }

    public String getCombatDisplay() {
        // Any string is accepted and stored; "actionbar" is used only when the key is missing, not
        // when the value is unknown.
        return combatDisplay;
    }

    /**
     * Returns the field itself without a copy, so any change a caller makes through this reference
     * is seen by every later caller until the next load replaces the list.
     */
    public List<String> getBlockedCommands() {
        return blockedCommands;
    }

    public boolean isBlockerGap() {
        return blockerGap;
    }

    public boolean isBlockerNetherite() {
        return blockerNetherite;
    }

    public boolean isBlockerObsidian() {
        return blockerObsidian;
    }

    public boolean isBlockerDiamonds() {
        return blockerDiamonds;
    }

    public boolean isBlockerMending() {
        return blockerMending;
    }

    public boolean isBlockerMace() {
        return blockerMace;
    }

    public boolean isBlockerTrident() {
        return blockerTrident;
    }

    public boolean isBlockerVillage() {
        return blockerVillage;
    }

    public boolean isBlockerElytra() {
        return blockerElytra;
    }

    public boolean isBlockerTotem() {
        return blockerTotem;
    }

    public boolean isBlockerCrystal() {
        return blockerCrystal;
    }

    public boolean isBlockerAnchor() {
        return blockerAnchor;
    }

    // ==================== Getter: Boss-Events =======================================================================

    public boolean isBossEnabled() {
        return bossEnabled;
    }

    public int getBossMinPlayers() {
        return bossMinPlayers;
    }

    /**
     * Value in ticks as read; zero or negative intervals are not rejected here.
     */
    public int getBossIntervalTicks() {
        return bossIntervalTicks;
    }

    public int getBossSpawnRadius() {
        return bossSpawnRadius;
    }

    public double getBossHealth() {
        return bossHealth;
    }

    public double getBossDamage() {
        return bossDamage;
    }

    public int getBossRewardKills() {
        return bossRewardKills;
    }

    // ==================== Getter: Elderguardian =====================================================================

    public boolean isElderEnabled() {
        return elderEnabled;
    }

    public boolean isElderDisableWithoutPremium() {
        return elderDisableWithoutPremium;
    }

    // ==================== Getter: Border ============================================================================

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    public int getBorderStartSize() {
        return borderStartSize;
    }

    public int getBorderStartCenterX() {
        return borderStartCenterX;
    }

    public int getBorderStartCenterZ() {
        return borderStartCenterZ;
    }

    public double getBorderDamageAmount() {
        return borderDamageAmount;
    }

    public int getBorderWarningDistance() {
        return borderWarningDistance;
    }

    /**
     * Read from border.size, not border.start-size or start.border-size; this is the only border
     * size that getPremiumDefaults also lists.
     */
    public int getBorderSize() {
        return borderSize;
    }

    public boolean isBorderDynamic() {
        return borderDynamic;
    }

    public int getBorderDuration() {
        return borderDuration;
    }

    public int getBorderSpeed() {
        return borderSpeed;
    }

    // ==================== Getter: Start-System ======================================================================

    public int getStartCountdownSeconds() {
        // Seconds as read from start.countdown-seconds; no lower bound is applied, so zero or a
        // negative value is passed through.
        return startCountdownSeconds;
    }

    public int getStartRadius() {
        return startRadius;
    }

    /**
     * Comes from start.border-size and is separate from getBorderSize and getBorderStartSize even
     * though all three fall back to 100.
     */
    public int getStartBorderSize() {
        return startBorderSize;
    }

    public boolean isStartSetBorder() {
        return startSetBorder;
    }

    public boolean isStartTeleportOnStart() {
        return startTeleportOnStart;
    }

    // ==================== Getter: Discord ===========================================================================

    public String getDiscordToken() {
        // Falls back to an empty string rather than null when the key is absent, like the other
        // Discord strings.
        return discordToken;
    }

    public String getDiscordGuildId() {
        return discordGuildId;
    }

    public String getDiscordLogChannel() {
        return discordLogChannel;
    }

    public boolean isDiscordRoleSync() {
        return discordRoleSync;
    }

    public boolean isDiscordEventAnnouncements() {
        return discordEventAnnouncements;
    }
}
