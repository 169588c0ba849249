package net.ellalor.ultimate.combat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Kampfsperre: a player hit by another player, directly or by that player's projectile, is in
 * combat together with the attacker for combat.timer-seconds after the last hit.
 */
public class CombatManager implements Listener {

    private final EllaLorUltimate plugin;
    // Spieler -> Zeitpunkt (ms), bis zu dem der Kampf dauert
    private final Map<UUID, Long> combatUntil = new ConcurrentHashMap<>();

    public CombatManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("Combat module initialized.");
    }

    /**
     * Entries are never removed; an expired deadline simply compares as past, and unknown players
     * are not in combat.
     */
    public boolean isInCombat(Player player) {
        Long until = combatUntil.get(player.getUniqueId());
        return until != null && until > System.currentTimeMillis();
    }

    // MONITOR with ignoreCancelled, so only hits that went through tag the players.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = null;
        if (event.getDamager() instanceof Player p) {
            attacker = p;
        } else if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player shooter) {
            attacker = shooter;
        }
        if (attacker == null) return;

        // combat.timer-seconds 15 gives now plus 15000 ms; the 1000L keeps the multiplication in
        // long.
        long until = System.currentTimeMillis() + plugin.getConfigManager().getCombatTimerSeconds() * 1000L;
        // Both players get the same deadline, and each new hit replaces the old deadline instead
        // of adding to it.
        combatUntil.put(victim.getUniqueId(), until);
        combatUntil.put(attacker.getUniqueId(), until);
    }
}
