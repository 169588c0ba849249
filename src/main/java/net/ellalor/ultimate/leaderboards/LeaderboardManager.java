/*
 * Caches three ranked player lists (hearts, kills and eliminations) read from the database
 * manager, and turns one of them into colored chat lines. initialize fills the cache once and then
 * schedules a repeating refresh on the global region scheduler, so the scheduler task writes the
 * map while getLeaderboard reads it. Before initialize runs, every lookup yields an empty list.
 */
package net.ellalor.ultimate.leaderboards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ellalor.ultimate.EllaLorUltimate;
import net.ellalor.ultimate.core.database.PlayerEntry;

import org.bukkit.Bukkit;

/**
 * LeaderboardVerwaltung - Rangliste fuer Herzen, Kills, Eliminations.
 */
public class LeaderboardManager {

    private final EllaLorUltimate plugin;
    private final Map<String, List<PlayerEntry>> cachedLeaderboards = new HashMap<>();
    private long lastUpdate = 0;

    public LeaderboardManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        updateCache();
        // Periodisches Update, Standard alle 5 Minuten (300 Sekunden * 20 = 6000 Ticks)
        int interval = plugin.getConfig().getInt("leaderboards.update-interval", 300) * 20;
        // The configured value is in seconds and is multiplied by 20 ticks per second, so 300
        // gives 6000. A zero or negative value falls back to 6000 ticks.
        if (interval <= 0) interval = 6000;
        // The first scheduled run comes one interval after this call, because updateCache has
        // already filled the cache just above.
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> updateCache(), interval, interval);
        plugin.getLogger().info("Leaderboard module initialized.");
    }

    private void updateCache() {
        int maxEntries = plugin.getConfig().getInt("leaderboards.max-entries", 50);
        if (maxEntries <= 0) maxEntries = 50;
        cachedLeaderboards.put("hearts", plugin.getDatabaseManager().getLeaderboard("hearts", maxEntries));
        cachedLeaderboards.put("kills", plugin.getDatabaseManager().getLeaderboard("kills", maxEntries));
        cachedLeaderboards.put("eliminations", plugin.getDatabaseManager().getLeaderboard("eliminations", maxEntries));
        lastUpdate = System.currentTimeMillis();
    }

    public List<PlayerEntry> getLeaderboard(String type) {
        // Lowercasing makes the type match regardless of case, so "Kills" finds the "kills" list.
        // A null type throws here.
        List<PlayerEntry> cached = cachedLeaderboards.get(type.toLowerCase());
        if (cached == null) return Collections.emptyList();
        // Returns a copy, so a caller can change the list without touching the cached one.
        return new ArrayList<>(cached);
    }

    public List<String> formatLeaderboard(String type, int maxLines) {
        List<PlayerEntry> entries = getLeaderboard(type);
        List<String> lines = new ArrayList<>();
        // Any type other than kills or eliminations gets the "Herzen" title. For an unknown type,
        // getLeaderboard returns an empty list, so only the header line is produced.
        String typeDisplay = switch (type.toLowerCase()) {
            case "kills" -> "Kills";
            case "eliminations" -> "Eliminations";
            default -> "Herzen";
        };
        lines.add("\u00a76\u00a7m--------\u00a7r \u00a76\u00a7lTop " + typeDisplay + " \u00a76\u00a7m--------");
        // Prints at most maxLines entries. A zero or negative maxLines yields the header alone,
        // and the rank shown comes from the entry rather than from i.
        for (int i = 0; i < Math.min(entries.size(), maxLines); i++) {
            PlayerEntry entry = entries.get(i);
            String prefix = switch (entry.getRank()) {
                case 1 -> "\u00a7c#1";
                case 2 -> "\u00a7e#2";
                case 3 -> "\u00a7a#3";
                default -> "\u00a77#" + entry.getRank();
            };
            // The value is shown with one decimal, so 12 prints as "12.0". String.format uses the
            // default locale, so the separator may be a comma.
            lines.add(prefix + " \u00a7f" + entry.getName() + " \u00a78- \u00a77" + String.format("%.1f", entry.getValue()));
        }
        return lines;
    }
}
