/*
 * Stops players from eating, using, crafting or trading items in configured categories. The
 * constructor fills a map from category key to materials, and initialize registers the event
 * handlers. Each handler passes an item to isBlocked and, on a match, cancels the event and sends
 * the player a chat message. isBlocked lets every item through unless the premium manager reports
 * premium. It then checks only the categories whose key getBlockerEnabled maps to a true config
 * flag.
 */
package net.ellalor.ultimate.blocker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class ItemBlocker implements Listener {

    /**
     * Source of the premium state and config flags, and the plugin the listener is registered
     * under.
     */
    private final EllaLorUltimate plugin;

    // Mapping: Blocker-Kategorie → Material[]
    private final Map<String, Material[]> blockedMaterials = new HashMap<>();

    /**
     * Each key put here must match a case label in getBlockerEnabled, because a key without a case
     * falls to the default and is never enabled.
     */
    public ItemBlocker(EllaLorUltimate plugin) {
        this.plugin = plugin;

        // ==============================
        // Gegenstand-Kategorien befüllen
        // ==============================
        blockedMaterials.put("gap", new Material[]{
                Material.GOLDEN_APPLE,
                Material.ENCHANTED_GOLDEN_APPLE
        });

        blockedMaterials.put("netherite", new Material[]{
                Material.NETHERITE_INGOT,
                Material.NETHERITE_BLOCK,
                Material.NETHERITE_SCRAP,
                Material.NETHERITE_HELMET,
                Material.NETHERITE_CHESTPLATE,
                Material.NETHERITE_LEGGINGS,
                Material.NETHERITE_BOOTS,
                Material.NETHERITE_SWORD,
                Material.NETHERITE_AXE,
                Material.NETHERITE_PICKAXE,
                Material.NETHERITE_SHOVEL,
                Material.NETHERITE_HOE,
                Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE
        });

        // RESPAWN_ANCHOR is also listed under "anchor", so enabling either the obsidian or the
        // anchor flag blocks it.
        blockedMaterials.put("obsidian", new Material[]{
                Material.OBSIDIAN,
                Material.CRYING_OBSIDIAN,
                Material.RESPAWN_ANCHOR
        });

        blockedMaterials.put("diamonds", new Material[]{
                Material.DIAMOND,
                Material.DIAMOND_BLOCK,
                Material.DIAMOND_HELMET,
                Material.DIAMOND_CHESTPLATE,
                Material.DIAMOND_LEGGINGS,
                Material.DIAMOND_BOOTS,
                Material.DIAMOND_SWORD,
                Material.DIAMOND_AXE,
                Material.DIAMOND_PICKAXE,
                Material.DIAMOND_SHOVEL,
                Material.DIAMOND_HOE
        });

        // This category gets special handling in isBlocked, which skips the plain material match
        // for the "mending" key, so an enchanted book without stored mending passes.
        blockedMaterials.put("mending", new Material[]{
                Material.ENCHANTED_BOOK
                // Nur Bücher mit Mending, siehe isBlocked
        });

        // Mace / Windstoß – Materialien dynamisch laden
        blockedMaterials.put("mace", resolveMaceMaterials());

        blockedMaterials.put("trident", new Material[]{
                Material.TRIDENT
        });

        blockedMaterials.put("village", new Material[]{
                Material.VILLAGER_SPAWN_EGG,
                Material.ZOMBIE_VILLAGER_SPAWN_EGG,
                Material.WANDERING_TRADER_SPAWN_EGG
        });

        blockedMaterials.put("elytra", new Material[]{
                Material.ELYTRA
        });

        blockedMaterials.put("totem", new Material[]{
                Material.TOTEM_OF_UNDYING
        });

        blockedMaterials.put("crystal", new Material[]{
                Material.END_CRYSTAL
        });

        blockedMaterials.put("anchor", new Material[]{
                Material.RESPAWN_ANCHOR
        });
    }

    /**
     * Löst Mace-Materialien dynamisch auf, um Fehler bei älteren Versionen zu vermeiden.
     */
    private static Material[] resolveMaceMaterials() {
        // Material.valueOf throws IllegalArgumentException when the running server's enum lacks
        // the name, so each missing constant is left out instead of failing construction.
        List<Material> mats = new ArrayList<>();
        try { mats.add(Material.valueOf("MACE")); } catch (IllegalArgumentException ignored) {}
        try { mats.add(Material.valueOf("WIND_CHARGE")); } catch (IllegalArgumentException ignored) {}
        // If neither name resolves, the array is empty and the mace category matches nothing even
        // when its flag is on.
        return mats.toArray(new Material[0]);
    }

    /**
     * Must be called once after construction, because no handler runs until the listener is
     * registered.
     */
    public void initialize() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Returns true on the first enabled category holding the item's material, so the map's
     * iteration order does not change the result. The item must be non-null because getType is
     * called first. Example: premium on, only diamonds enabled, a DIAMOND_SWORD gives true, while
     * an enchanted book with mending gives false until the mending flag is also on.
     */
    private boolean isBlocked(ItemStack item) {
        Material material = item.getType();
        // Without premium, every item passes whatever the config flags say.
        if (!plugin.getPremiumManager().isPremium()) return false;

        for (Map.Entry<String, Material[]> entry : blockedMaterials.entrySet()) {
            if (!getBlockerEnabled(entry.getKey())) continue;
            for (Material mat : entry.getValue()) {
                if (mat == material && !entry.getKey().equals("mending")) return true;
                // In the mending category an enchanted book is blocked only when it stores mending.
                if (mat == material && item.getItemMeta() instanceof EnchantmentStorageMeta book
                        && book.hasStoredEnchant(Enchantment.MENDING)) return true;
            }
        }
        return false;
    }

    /**
     * Maps a category key to its config flag, read fresh on each call, so flag changes in the
     * config manager take effect without rebuilding the map.
     */
    private boolean getBlockerEnabled(String key) {
        return switch (key) {
            case "gap"       -> plugin.getConfigManager().isBlockerGap();
            case "netherite" -> plugin.getConfigManager().isBlockerNetherite();
            case "obsidian"  -> plugin.getConfigManager().isBlockerObsidian();
            case "diamonds"  -> plugin.getConfigManager().isBlockerDiamonds();
            case "mending"   -> plugin.getConfigManager().isBlockerMending();
            case "mace"      -> plugin.getConfigManager().isBlockerMace();
            case "trident"   -> plugin.getConfigManager().isBlockerTrident();
            case "village"   -> plugin.getConfigManager().isBlockerVillage();
            case "elytra"    -> plugin.getConfigManager().isBlockerElytra();
            case "totem"     -> plugin.getConfigManager().isBlockerTotem();
            case "crystal"   -> plugin.getConfigManager().isBlockerCrystal();
            case "anchor"    -> plugin.getConfigManager().isBlockerAnchor();
            default          -> false;
        };
    }

    @EventHandler
    public void onItemConsume(PlayerItemConsumeEvent event) {
        if (isBlocked(event.getItem())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cDieser Gegenstand ist auf dem Server deaktiviert.");
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        // Bukkit reports no item for an interaction with an empty hand, and isBlocked cannot take
        // null.
        if (item == null) return;

        if (isBlocked(item)) {
            event.setCancelled(true);
            event.getPlayer().sendMessage("§cDieser Gegenstand ist auf dem Server deaktiviert.");
        }
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        // The check uses the recipe's result, so a craft is stopped by what it would produce and
        // never by its ingredients.
        if (isBlocked(event.getRecipe().getResult())) {
            event.setCancelled(true);
            event.getWhoClicked().sendMessage("§cDieser Gegenstand kann nicht gecraftet werden.");
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only clicks in merchant (trading) inventories are checked, and every other inventory
        // click passes untouched.
        if (event.getInventory().getType() != InventoryType.MERCHANT) return;

        // The clicked slot can be empty, giving null, which is skipped before isBlocked.
        ItemStack current = event.getCurrentItem();
        if (current != null && isBlocked(current)) {
            event.setCancelled(true);
            event.getWhoClicked().sendMessage("§cDieser Gegenstand kann nicht gehandelt werden.");
        }
    }
}
