/*
 * Runs a periodic boss fight. A repeating global task spawns a strengthened zombie near a random
 * online player when enough players are online and no boss is active, and a per-boss task keeps a
 * shared boss bar showing its health. The scheduler, the update task and the death listener share
 * the eventActive flag and the map from boss UUID to boss bar. Whichever of them sees the boss
 * gone first removes the bar and clears the flag, so the next boss can spawn. The death handler
 * grants configured bonus kills to the killer and replaces the normal drops with experience.
 */
package net.ellalor.ultimate.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class BossEventManager implements Listener {

    private final EllaLorUltimate plugin;
    /**
     * Keyed by the boss entity's UUID; the death listener uses it to tell bosses apart from all
     * other deaths.
     */
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();
    /**
     * Allows one boss at a time; set in spawnBossEvent and cleared on death or when the entity
     * disappears.
     */
    private boolean eventActive = false;

    public BossEventManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        startBossEventScheduler();
        plugin.getLogger().info("Boss Events module initialized.");
    }

    private void startBossEventScheduler() {
        // Both values are read once, so later config changes do not alter the running schedule.
        int minPlayers = plugin.getConfigManager().getBossMinPlayers();
        int interval = plugin.getConfigManager().getBossIntervalTicks();

        // The first check waits 20 * 60 * 10 = 12000 ticks, ten minutes at 20 ticks per second,
        // and then repeats every interval ticks.
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            if (eventActive) return;

            int onlineCount = Bukkit.getOnlinePlayers().size();
            if (onlineCount < minPlayers) return;

            spawnBossEvent();
        }, 20 * 60 * 10, interval);
    }

    /**
     * Also called directly by BossEvent, which bypasses the minimum-player check; the single-boss
     * guard below still applies.
     */
    public void spawnBossEvent() {
        if (eventActive) return;

        World world = Bukkit.getWorlds().get(0);
        if (world == null) return;

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (players.isEmpty()) return;

        Player target = players.get(new Random().nextInt(players.size()));
        int spawnRadius = plugin.getConfigManager().getBossSpawnRadius();
        // Each horizontal offset is nextInt(2r) - r, so r = 30 gives a whole number from -30 to 29
        // on X and Z; Y stays at the target's height.
        Location spawnLoc = target.getLocation().add(
                new Random().nextInt(spawnRadius * 2) - spawnRadius, 0,
                new Random().nextInt(spawnRadius * 2) - spawnRadius
        );

        double bossHealth = plugin.getConfigManager().getBossHealth();
        double bossDamage = plugin.getConfigManager().getBossDamage();

        LivingEntity boss = (LivingEntity) world.spawnEntity(spawnLoc, EntityType.ZOMBIE);
        boss.setCustomName("§6§lBoss Zombie");
        boss.setCustomNameVisible(true);
        // Max health is raised before setHealth, because Bukkit rejects a health value above the
        // current maximum.
        Objects.requireNonNull(boss.getAttribute(Attribute.GENERIC_MAX_HEALTH)).setBaseValue(bossHealth);
        boss.setHealth(bossHealth);
        AttributeInstance dmgAttr = boss.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (dmgAttr != null) {
            dmgAttr.setBaseValue(bossDamage);
        }

        BossBar bossBar = Bukkit.createBossBar("§6§lBoss Zombie §8[§c" + String.format("%.0f", boss.getHealth()) + "♥§8]",
                BarColor.RED, BarStyle.SOLID);
        bossBar.setVisible(true);
        // Only players online at spawn time are added to the bar; later joiners do not see it.
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
        activeBossBars.put(boss.getUniqueId(), bossBar);

        eventActive = true;
        Bukkit.broadcastMessage("§6§l!! BOSS EVENT! §7Ein Boss ist erschienen!");
        Bukkit.broadcastMessage("§7Toete den Boss fuer besondere Belohnungen!");

        // Runs every 20 ticks after a 1-tick delay; it also catches a boss that becomes invalid
        // without a death event, cleans up, and cancels itself.
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, updateTask -> {
            if (boss.isDead() || !boss.isValid()) {
                bossBar.removeAll();
                bossBar.setVisible(false);
                activeBossBars.remove(boss.getUniqueId());
                eventActive = false;
                updateTask.cancel();
                return;
            }

            bossBar.setTitle("§6§lBoss Zombie §8[§c" + String.format("%.0f", boss.getHealth()) + "♥§8]");
            // Progress is current over configured health, e.g. 150 of 300 gives 0.5; it stays
            // within 0 to 1 because max health equals bossHealth.
            bossBar.setProgress(boss.getHealth() / bossHealth);
        }, 1L, 20L);
    }

    @EventHandler
    public void onBossDeath(EntityDeathEvent event) {
        if (!activeBossBars.containsKey(event.getEntity().getUniqueId())) return;

        Player killer = event.getEntity().getKiller();
        if (killer != null) {
            Bukkit.broadcastMessage("§6§l" + killer.getName() + " §7hat den Boss besiegt!");
            int reward = plugin.getConfigManager().getBossRewardKills();
            // Read-modify-write of the stored kill count: the reward is added to the current
            // value.
            plugin.getDatabaseManager().setKills(killer.getUniqueId(),
                    plugin.getDatabaseManager().getKills(killer.getUniqueId()) + reward);
        }

        event.getDrops().clear();
        // A fixed 500 experience, independent of the configured reward.
        event.setDroppedExp(500);

        // Removing here and in the update task both work, because whichever runs second finds no
        // bar or a dead entity.
        BossBar bar = activeBossBars.remove(event.getEntity().getUniqueId());
        if (bar != null) {
            bar.removeAll();
            bar.setVisible(false);
        }
        eventActive = false;
    }

    public boolean isEventActive() {
        return eventActive;
    }
}
