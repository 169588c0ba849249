package net.ellalor.ultimate.missions;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Missions-System - taegliche Missionen fuer Spieler.
 */
public class MissionManager implements Listener {

    private final EllaLorUltimate plugin;
    private final Map<UUID, Map<Integer, Integer>> dailyProgress = new HashMap<>();
    /** The day whose progress dailyProgress holds; on a new day it is emptied. */
    private LocalDate progressDay = LocalDate.now();

    // Mission-Pool
    private static final String[][] MISSION_POOL = {
        {"Toete 5 Spieler", "5"},
        {"Toete 10 Spieler", "10"},
        {"Sammle 3 Herzen", "3"},
        {"ueberlebe 20 Kaempfe", "20"},
        {"Mache 15 Kills", "15"},
    };

    public MissionManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("Missions module initialized.");
    }

    /**
     * Gibt die aktiven Missionen eines Spielers fuer heute zurueck.
     */
    public List<String> getDailyMissions(Player player) {
        UUID uuid = player.getUniqueId();
        LocalDate today = LocalDate.now();
        if (!today.equals(progressDay)) { dailyProgress.clear(); progressDay = today; }

        // Progress is loaded from the database only on a player's first access each day and is
        // served from memory after that.
        Map<Integer, Integer> progress = dailyProgress.computeIfAbsent(uuid,
                k -> plugin.getDatabaseManager().loadMissionProgress(uuid, today));

        List<String> missions = new ArrayList<>();
        int maxMissions = plugin.getConfig().getInt("missions.max-missions", 3);
        if (maxMissions <= 0) maxMissions = 3;
        // At most min(max-missions, 5) entries are shown. The index i is also the mission id, so
        // the modulo never wraps in this loop.
        for (int i = 0; i < Math.min(maxMissions, MISSION_POOL.length); i++) {
            String[] mission = MISSION_POOL[i % MISSION_POOL.length];
            // Missions with no stored progress count as 0.
            int currentProgress = progress.getOrDefault(i, 0);
            int target = Integer.parseInt(mission[1]);
            boolean completed = currentProgress >= target;
            // A finished mission shows a plus sign instead of the current/target counter.
            String status = completed ? "\u00a7a+" : "\u00a7e" + currentProgress + "/" + target;
            missions.add("\u00a77" + (i + 1) + ". \u00a7f" + mission[0] + " \u00a78[" + status + "\u00a78]");
        }
        return missions;
    }

    /**
     * Aktualisiert den Fortschritt einer Mission.
     */
    public void addProgress(Player player, int missionId, int amount) {
        UUID uuid = player.getUniqueId();
        LocalDate today = LocalDate.now();
        if (!today.equals(progressDay)) { dailyProgress.clear(); progressDay = today; }

        // Progress is loaded the same way as in getDailyMissions, so both methods work on one
        // shared map per player.
        Map<Integer, Integer> progress = dailyProgress.computeIfAbsent(uuid,
                k -> plugin.getDatabaseManager().loadMissionProgress(uuid, today));

        int current = progress.getOrDefault(missionId, 0);
        int newProgress = current + amount;
        progress.put(missionId, newProgress);

        // The id is taken modulo the pool size. For example, id 7 maps to entry 2, "Sammle 3
        // Herzen", with target 3.
        int target = Integer.parseInt(MISSION_POOL[missionId % MISSION_POOL.length][1]);
        boolean completed = newProgress >= target;

        // Every change is written through, including progress beyond the target.
        plugin.getDatabaseManager().saveMissionProgress(uuid, missionId, newProgress, completed, today);

        // Only the call that crosses the target sends the message, so it is sent once.
        if (completed && current < target) {
            player.sendMessage("\u00a7a+ Mission abgeschlossen: \u00a7f" + MISSION_POOL[missionId % MISSION_POOL.length][0]);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer != null) {
            // The kill missions of the pool: "Toete 5 Spieler", "Toete 10 Spieler", "Mache 15 Kills".
            for (int missionId : new int[] {0, 1, 4}) {
                addProgress(killer, missionId, 1); // Kill-Mission fortschreiben
            }
        }
    }
}
