/*
 * Runs timed boss events. It loads stats for each boss type from the plugin config, periodically
 * picks a weighted random type and spawns it near a random online player. Each live boss is
 * tracked by entity UUID in activeBosses, with a health bar in activeBossBars. A once-per-second
 * task keeps bar titles and progress in step with the entity's health and drops entries whose
 * entity is gone or dead. The death listener removes both entries, replaces drops with a fixed XP
 * reward and adds kill credit to the killer, and the spawn, damage and kill events let other code
 * observe bosses. loadConfig must have run before spawnBoss, which returns silently when a type
 * has no stats.
 */
package net.ellalor.ultimate.bosses;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.ellalor.ultimate.EllaLorUltimate;
import net.ellalor.ultimate.bosses.events.BossDamageEvent;
import net.ellalor.ultimate.bosses.events.BossKillEvent;
import net.ellalor.ultimate.bosses.events.BossSpawnEvent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;

public class BossManager implements Listener {

    private final EllaLorUltimate plugin;
    /**
     * Stats for each boss type, filled by loadConfig and read at spawn, for bar progress and for
     * the kill reward.
     */
    private final Map<BossType, BossConfig> bossConfigs = new EnumMap<>(BossType.class);
    /**
     * Live bosses by entity UUID; the scheduler spawns nothing while this map is non-empty, so an
     * entry must be removed when its boss dies or vanishes or no further timed boss appears.
     */
    private final Map<UUID, BossType> activeBosses = new HashMap<>();
    /**
     * Bar for each live boss, keyed by the same UUID as activeBosses; the updater walks this map,
     * not activeBosses.
     */
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();
    /**
     * Key under which the boss type name is stored in the entity's persistent data.
     */
    private final NamespacedKey bossTypeKey;

    /**
     * Vanilla entity used as the body of each boss type; a type without an entry cannot be
     * spawned.
     */
    private static final Map<BossType, EntityType> ENTITY_MAP = new EnumMap<>(BossType.class);
    static {
        ENTITY_MAP.put(BossType.ENDER_TITAN, EntityType.ZOMBIE);
        ENTITY_MAP.put(BossType.NETHER_LORD, EntityType.WITHER_SKELETON);
        ENTITY_MAP.put(BossType.SHADOW_KING, EntityType.VINDICATOR);
        ENTITY_MAP.put(BossType.VOID_BEAST, EntityType.ENDERMAN);
        ENTITY_MAP.put(BossType.ANCIENT_DRAGON, EntityType.ELDER_GUARDIAN);
    }

    /**
     * Mutable stat holder; health is both the spawned max health and the denominator of the bar's
     * progress.
     */
    private static class BossConfig {
        double health;
        double damage;
        int rewardKills;
        int spawnWeight;
    }

    public BossManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
        this.bossTypeKey = new NamespacedKey(plugin, "boss_type");
    }

    /**
     * Config must load before the listeners and tasks start, so that spawns and bar updates find
     * stats.
     */
    public void initialize() {
        loadConfig();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        startBossScheduler();
        startBossBarUpdater();
        plugin.getLogger().info("Boss System initialized.");
    }

    public void loadConfig() {
        // Clears first so a reload replaces every entry rather than merging with old values.
        bossConfigs.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("bosses");
        // With no bosses section at all, every type gets its built-in stats.
        if (section == null) {
            applyDefaultConfigs();
            return;
        }

        for (BossType type : BossType.values()) {
            // Config key for each type, e.g. ENDER_TITAN becomes ender-titan.
            String path = type.name().toLowerCase().replace('_', '-');
            ConfigurationSection bs = section.getConfigurationSection(path);
            // A missing subsection falls back to that type's built-in stats.
            if (bs == null) {
                applyDefaultConfig(type);
                continue;
            }
            BossConfig cfg = new BossConfig();
            // A subsection that exists but lacks a key gets the generic fallback instead, e.g. an
            // ender-titan block without health yields 200.0, not 300.0.
            cfg.health = bs.getDouble("health", 200.0);
            cfg.damage = bs.getDouble("damage", 10.0);
            cfg.rewardKills = bs.getInt("reward-kills", 10);
            cfg.spawnWeight = bs.getInt("spawn-weight", 10);
            bossConfigs.put(type, cfg);
        }
    }

    private void applyDefaultConfigs() {
        putConfig(BossType.ENDER_TITAN, 300.0, 12.0, 15, 20);
        putConfig(BossType.NETHER_LORD, 250.0, 15.0, 12, 20);
        putConfig(BossType.SHADOW_KING, 200.0, 10.0, 10, 25);
        putConfig(BossType.VOID_BEAST, 350.0, 18.0, 20, 15);
        putConfig(BossType.ANCIENT_DRAGON, 500.0, 22.0, 30, 10);
    }

    /**
     * Same values as applyDefaultConfigs, one type at a time; a type without a case gets no config
     * and cannot spawn.
     */
    private void applyDefaultConfig(BossType type) {
        switch (type) {
            case ENDER_TITAN -> putConfig(type, 300.0, 12.0, 15, 20);
            case NETHER_LORD -> putConfig(type, 250.0, 15.0, 12, 20);
            case SHADOW_KING -> putConfig(type, 200.0, 10.0, 10, 25);
            case VOID_BEAST -> putConfig(type, 350.0, 18.0, 20, 15);
            case ANCIENT_DRAGON -> putConfig(type, 500.0, 22.0, 30, 10);
        }
    }

    private void putConfig(BossType type, double health, double damage, int rewardKills, int spawnWeight) {
        BossConfig cfg = new BossConfig();
        cfg.health = health;
        cfg.damage = damage;
        cfg.rewardKills = rewardKills;
        cfg.spawnWeight = spawnWeight;
        bossConfigs.put(type, cfg);
    }

    private void startBossScheduler() {
        if (!plugin.getConfigManager().isBossEnabled()) {
            plugin.getLogger().info("Boss events disabled in config.");
            return;
        }
        // Interval in ticks comes from config; the first run waits 12000 ticks, ten minutes at the
        // normal 20 ticks per second.
        int interval = plugin.getConfigManager().getBossIntervalTicks();
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            // Without premium the run goes on as long as some type is not premium-only, which
            // three of the five are; premium-only types are then filtered out in spawnRandomBoss.
            if (!plugin.getPremiumManager().isPremium()) {
                // Still allow non-premium bosses even if premium is off
                boolean hasNonPremium = false;
                for (BossType type : BossType.values()) {
                    if (!type.isPremiumOnly()) { hasNonPremium = true; break; }
                }
                if (!hasNonPremium) return;
            } else {
                // With premium, the enabled flag is checked again on every run.
                if (!plugin.getConfigManager().isBossEnabled()) return;
            }
            int minPlayers = plugin.getConfigManager().getBossMinPlayers();
            if (Bukkit.getOnlinePlayers().size() < minPlayers) return;
            if (!activeBosses.isEmpty()) return; // Only 1 boss at a time
            spawnRandomBoss();
        }, 12000L, interval);
    }

    /**
     * Every 20 ticks, after a 20 tick delay, refreshes each bar from its boss's current health and
     * tears down bars whose boss is gone.
     */
    private void startBossBarUpdater() {
        Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            // An explicit iterator is used so entries can be removed while walking the map.
            Iterator<Map.Entry<UUID, BossBar>> it = activeBossBars.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, BossBar> entry = it.next();
                UUID entityId = entry.getKey();
                BossBar bar = entry.getValue();

                Entity entity = Bukkit.getEntity(entityId);
                if (entity == null || !entity.isValid()) {
                    // Entity was removed (death/unload)
                    bar.removeAll();
                    bar.setVisible(false);
                    it.remove();
                    // Dropping the activeBosses entry too lets the scheduler spawn a new boss.
                    activeBosses.remove(entityId);
                    continue;
                }
                if (!(entity instanceof LivingEntity living) || living.isDead()) {
                    bar.removeAll();
                    bar.setVisible(false);
                    it.remove();
                    activeBosses.remove(entityId);
                    continue;
                }

                BossType type = activeBosses.get(entityId);
                // A bar whose boss is no longer tracked is hidden and dropped.
                if (type == null) {
                    bar.removeAll();
                    bar.setVisible(false);
                    it.remove();
                    continue;
                }

                BossConfig cfg = bossConfigs.get(type);
                // Without stats the bar is left as it is for this round.
                if (cfg == null) continue;

                double current = living.getHealth();
                bar.setTitle(type.getColor() + "§l" + type.getDisplayName() + " §8[§c" + String.format("%.0f", current) + "§4♥§8]");
                // Progress is current health over configured health, clamped to 0..1; e.g. 150 of
                // 300 gives 0.5, and health above the configured value still shows a full bar.
                bar.setProgress(Math.max(0.0, Math.min(1.0, current / cfg.health)));
            }
        }, 20L, 20L);
    }

    /**
     * Spawns one boss of the given type at loc, configures it and registers it with a bar. It
     * returns silently if the type has no entity mapping or stats or loc has no world, and it does
     * not check whether another boss is already active.
     */
    public void spawnBoss(BossType type, Location loc) {
        EntityType entityType = ENTITY_MAP.get(type);
        if (entityType == null) return;

        BossConfig cfg = bossConfigs.get(type);
        if (cfg == null) return;

        World world = loc.getWorld();
        if (world == null) return;

        Entity spawned = world.spawnEntity(loc, entityType);
        // If the spawned entity is not living it is removed again, since health and equipment need
        // a LivingEntity.
        if (!(spawned instanceof LivingEntity boss)) {
            spawned.remove();
            return;
        }

        // Persistent and not despawned by distance, so the boss stays until it is killed.
        boss.setPersistent(true);
        boss.setRemoveWhenFarAway(false);
        boss.getPersistentDataContainer().set(bossTypeKey, PersistentDataType.STRING, type.name());

        // Max health is set before setHealth because Bukkit rejects health above the current
        // maximum.
        boss.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(cfg.health);
        boss.setHealth(cfg.health);
        boss.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(cfg.damage);
        boss.getAttribute(Attribute.GENERIC_FOLLOW_RANGE).setBaseValue(48.0);
        boss.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.3);

        String name = type.getColor() + "§l" + type.getDisplayName();
        boss.setCustomName(name);
        boss.setCustomNameVisible(true);

        applyEquipment(boss, type);

        activeBosses.put(boss.getUniqueId(), type);

        // The initial title uses the full configured health; later titles come from the updater.
        BossBar bar = Bukkit.createBossBar(type.getColor() + "§l" + type.getDisplayName() + " §8[§c" + String.format("%.0f", cfg.health) + "§4♥§8]",
                getBarColor(type), BarStyle.SOLID);
        bar.setVisible(true);
        // Only players online at spawn time see the bar.
        for (Player player : Bukkit.getOnlinePlayers()) {
            bar.addPlayer(player);
        }
        activeBossBars.put(boss.getUniqueId(), bar);

        Bukkit.broadcastMessage("§6§l!! BOSS EVENT! §7" + type.getColor() + type.getDisplayName() + " §7ist erschienen!");
        Bukkit.broadcastMessage("§7Besiege den Boss fuer besondere Belohnungen!");

        // Fired last, after the boss is registered, so listeners see it as active.
        BossSpawnEvent event = new BossSpawnEvent(type, loc, boss);
        Bukkit.getPluginManager().callEvent(event);
    }

    /**
     * Gear for each type; every branch sets all drop chances to 0 so the gear never drops.
     */
    private void applyEquipment(LivingEntity boss, BossType type) {
        EntityEquipment equipment = boss.getEquipment();
        if (equipment == null) return;

        switch (type) {
            case ENDER_TITAN -> {
                equipment.setHelmet(new ItemStack(Material.DIAMOND_HELMET));
                equipment.setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
                equipment.setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS));
                equipment.setBoots(new ItemStack(Material.DIAMOND_BOOTS));
                ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
                sword.addUnsafeEnchantment(Enchantment.getByKey(NamespacedKey.minecraft("sharpness")), 3);
                equipment.setItemInMainHand(sword);
                setEquipmentDropChances(equipment, 0f);
            }
            case NETHER_LORD -> {
                equipment.setHelmet(new ItemStack(Material.GOLDEN_HELMET));
                equipment.setChestplate(new ItemStack(Material.GOLDEN_CHESTPLATE));
                ItemStack sword = new ItemStack(Material.GOLDEN_SWORD);
                sword.addUnsafeEnchantment(Enchantment.FIRE_ASPECT, 2);
                equipment.setItemInMainHand(sword);
                setEquipmentDropChances(equipment, 0f);
            }
            case SHADOW_KING -> {
                ItemStack helmet = new ItemStack(Material.LEATHER_HELMET);
                dyeLeather(helmet, 0x111111);
                ItemStack chest = new ItemStack(Material.LEATHER_CHESTPLATE);
                dyeLeather(chest, 0x111111);
                ItemStack legs = new ItemStack(Material.LEATHER_LEGGINGS);
                dyeLeather(legs, 0x111111);
                ItemStack boots = new ItemStack(Material.LEATHER_BOOTS);
                dyeLeather(boots, 0x111111);
                equipment.setHelmet(helmet);
                equipment.setChestplate(chest);
                equipment.setLeggings(legs);
                equipment.setBoots(boots);
                ItemStack axe = new ItemStack(Material.IRON_AXE);
                axe.addUnsafeEnchantment(Enchantment.getByKey(NamespacedKey.minecraft("sharpness")), 2);
                equipment.setItemInMainHand(axe);
                setEquipmentDropChances(equipment, 0f);
            }
            case VOID_BEAST, ANCIENT_DRAGON -> {
                setEquipmentDropChances(equipment, 0f);
            }
        }
    }

    /**
     * Colours the item only if its meta is leather armour meta; color is a packed 0xRRGGBB value.
     */
    private void dyeLeather(ItemStack item, int color) {
        if (item.getItemMeta() instanceof LeatherArmorMeta meta) {
            meta.setColor(Color.fromRGB(color));
            item.setItemMeta(meta);
        }
    }

    /**
     * Chance runs from 0 (never drops) to 1 (always drops), applied to all six slots.
     */
    private void setEquipmentDropChances(EntityEquipment equipment, float chance) {
        equipment.setHelmetDropChance(chance);
        equipment.setChestplateDropChance(chance);
        equipment.setLeggingsDropChance(chance);
        equipment.setBootsDropChance(chance);
        equipment.setItemInMainHandDropChance(chance);
        equipment.setItemInOffHandDropChance(chance);
    }

    /**
     * Bar colour for each type; the switch expression must cover every constant to compile.
     */
    private BarColor getBarColor(BossType type) {
        return switch (type) {
            case ENDER_TITAN -> BarColor.PURPLE;
            case NETHER_LORD -> BarColor.RED;
            case SHADOW_KING -> BarColor.WHITE;
            case VOID_BEAST -> BarColor.PINK;
            case ANCIENT_DRAGON -> BarColor.YELLOW;
        };
    }

    /**
     * Chooses a type with probability proportional to its spawn weight among allowed types, then
     * spawns it near a random online player; does nothing if the allowed weight totals zero or
     * nobody is online.
     */
    public void spawnRandomBoss() {
        // Sum the spawn weights of allowed bosses
        int totalWeight = 0;
        for (BossType type : BossType.values()) {
            // Premium-only types count only while premium is active; the second loop applies the
            // same filter so the roll maps onto the same sequence of types.
            if (!plugin.getPremiumManager().isPremium() && type.isPremiumOnly()) continue;
            BossConfig cfg = bossConfigs.get(type);
            if (cfg != null) totalWeight += cfg.spawnWeight;
        }
        if (totalWeight <= 0) return;

        // With defaults and no premium the weights are 20, 20 and 25, for a total of 65; a roll of
        // 40 passes ENDER_TITAN (cumulative 20) and NETHER_LORD (40) and selects SHADOW_KING (65).
        int roll = ThreadLocalRandom.current().nextInt(totalWeight);
        int cumulative = 0;
        BossType selected = null;
        for (BossType type : BossType.values()) {
            if (!plugin.getPremiumManager().isPremium() && type.isPremiumOnly()) continue;
            BossConfig cfg = bossConfigs.get(type);
            if (cfg == null) continue;
            cumulative += cfg.spawnWeight;
            if (roll < cumulative) {
                selected = type;
                break;
            }
        }
        if (selected == null) return;

        // Pick random online player
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (players.isEmpty()) return;
        Player target = players.get(ThreadLocalRandom.current().nextInt(players.size()));

        // Spawn near player
        int radius = plugin.getConfigManager().getBossSpawnRadius();
        // Offsets x and z by nextInt(2r) - r, so radius 10 gives -10 to 9; radius must be at least
        // 1 or nextInt throws.
        Location spawnLoc = target.getLocation().add(
                ThreadLocalRandom.current().nextInt(radius * 2) - radius,
                0,
                ThreadLocalRandom.current().nextInt(radius * 2) - radius
        );
        // Y is reset to one above the highest block in that column so the boss lands on the
        // surface.
        spawnLoc.setY(spawnLoc.getWorld().getHighestBlockYAt(spawnLoc) + 1);

        spawnBoss(selected, spawnLoc);
    }

    /**
     * HIGHEST priority lets this handler's drop and XP changes override those of lower priority
     * listeners.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBossDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        UUID uuid = entity.getUniqueId();
        // Removing first both filters out non-bosses and stops the updater and scheduler from
        // seeing this boss.
        BossType type = activeBosses.remove(uuid);
        if (type == null) return;

        // Remove boss bar
        BossBar bar = activeBossBars.remove(uuid);
        if (bar != null) {
            bar.removeAll();
            bar.setVisible(false);
        }

        // Clear normal drops and set custom XP
        event.getDrops().clear();
        // Every boss yields 500 XP regardless of type.
        event.setDroppedExp(500);

        Player killer = entity.getKiller();
        if (killer != null) {
            BossConfig cfg = bossConfigs.get(type);
            if (cfg != null) {
                // Kill credit is read, increased by rewardKills and written back, e.g. 40 kills
                // plus 15 for the Ender Titan becomes 55.
                plugin.getDatabaseManager().setKills(killer.getUniqueId(),
                        plugin.getDatabaseManager().getKills(killer.getUniqueId()) + cfg.rewardKills);
            }
            Bukkit.broadcastMessage("§6§l" + killer.getName() + " §7hat den " + type.getColor() + type.getDisplayName() + " §7besiegt!");
        } else {
            Bukkit.broadcastMessage("§7Der " + type.getColor() + type.getDisplayName() + " §7wurde besiegt!");
        }

        // killer is null here when no player got the kill.
        BossKillEvent bossKillEvent = new BossKillEvent(type, killer, entity);
        Bukkit.getPluginManager().callEvent(bossKillEvent);
    }

    /**
     * MONITOR with ignoreCancelled only observes damage that will actually apply, and
     * getFinalDamage includes armour and other reductions.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBossDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        BossType type = activeBosses.get(entity.getUniqueId());
        if (type == null) return;

        Player damager = null;
        // Credit goes to a player hitting directly or to a player who shot the projectile; other
        // damage sources are ignored.
        if (event.getDamager() instanceof Player p) {
            damager = p;
        } else if (event.getDamager() instanceof Projectile proj) {
            if (proj.getShooter() instanceof Player shooter) {
                damager = shooter;
            }
        }
        if (damager == null) return;

        BossDamageEvent damageEvent = new BossDamageEvent(type, damager, event.getFinalDamage());
        Bukkit.getPluginManager().callEvent(damageEvent);
    }

    public boolean isActiveBoss(UUID entityId) {
        return activeBosses.containsKey(entityId);
    }

    public BossType getActiveBossType(UUID entityId) {
        return activeBosses.get(entityId);
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot change tracking state.
     */
    public Map<UUID, BossType> getActiveBosses() {
        return Map.copyOf(activeBosses);
    }

    public Map<UUID, BossBar> getActiveBossBars() {
        return Map.copyOf(activeBossBars);
    }

    /**
     * These getters fall back to 200, 10, 10 and 10 when a type has no stats, matching
     * loadConfig's generic fallbacks.
     */
    public double getBossHealth(BossType type) {
        BossConfig cfg = bossConfigs.get(type);
        return cfg != null ? cfg.health : 200.0;
    }

    public double getBossDamage(BossType type) {
        BossConfig cfg = bossConfigs.get(type);
        return cfg != null ? cfg.damage : 10.0;
    }

    public int getBossRewardKills(BossType type) {
        BossConfig cfg = bossConfigs.get(type);
        return cfg != null ? cfg.rewardKills : 10;
    }

    public int getBossSpawnWeight(BossType type) {
        BossConfig cfg = bossConfigs.get(type);
        return cfg != null ? cfg.spawnWeight : 10;
    }
}
