/*
 * Switches a player's glow effect on and off, allowed only when the premium check passes and glow
 * is enabled in config. The state is kept per player UUID in two collections: the set of glowing
 * players and the delayed task that ends each glow. Switching glow on adds the player to the set
 * and schedules a task that clears both entries and the effect. Switching it off early removes
 * both entries and cancels that task.
 */
package net.ellalor.ultimate.glow;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GlowManager {

    private final EllaLorUltimate plugin;
    /**
     * Holds the players who are glowing right now. toggleGlow uses it to choose between switching
     * on and off, and isGlowing answers from it alone.
     */
    private final Set<UUID> glowingPlayers = new HashSet<>();
    /** The delayed task that ends each player's current glow. */
    private final Map<UUID, ScheduledTask> glowEndTasks = new HashMap<>();

    public GlowManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // When glow is disabled in config, this only returns and logs nothing.
        if (!plugin.getConfigManager().isGlowEnabled()) return;
        plugin.getLogger().info("Glow module initialized.");
    }

    public boolean toggleGlow(Player player) {
        if (!plugin.getPremiumManager().isPremium()) {
            player.sendMessage("§cGlow ist nur mit Premium verfügbar.");
            return false;
        }

        if (!plugin.getConfigManager().isGlowEnabled()) {
            player.sendMessage("§cGlow ist auf diesem Server deaktiviert.");
            return false;
        }

        UUID uuid = player.getUniqueId();

        if (glowingPlayers.contains(uuid)) {
            glowingPlayers.remove(uuid);
            // Cancelled, so that it cannot end a glow switched on again later.
            ScheduledTask endTask = glowEndTasks.remove(uuid);
            if (endTask != null) endTask.cancel();
            player.setGlowing(false);
            player.sendMessage("§cGlow-Effekt deaktiviert.");
            return true;
        }

        glowingPlayers.add(uuid);
        player.setGlowing(true);

        int duration = plugin.getConfigManager().getGlowDuration();
        player.sendMessage("§a+ Glow-Effekt aktiviert für " + duration + " Sekunden.");

        // The delay is in ticks, at 20 per second, so a configured duration of 30 gives 600 ticks.
        // The task removes its own map entry first, which leaves no finished task behind for a
        // later toggle to cancel.
        glowEndTasks.put(uuid, Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> {
            glowEndTasks.remove(uuid);
            glowingPlayers.remove(uuid);
            player.setGlowing(false);
        }, duration * 20L));

        return true;
    }

    public void removeGlow(Player player) {
        glowingPlayers.remove(player.getUniqueId());
        player.setGlowing(false);
    }

    public boolean isGlowing(UUID uuid) {
        return glowingPlayers.contains(uuid);
    }
}
