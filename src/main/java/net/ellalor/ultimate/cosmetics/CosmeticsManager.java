/*
 * Shows a chest menu of three cosmetic toggles and tracks which cosmetics each player has switched
 * on. initialize registers onMenuClick as a listener, and openMenu places the items at slots 11,
 * 13 and 15. A click on one of those slots looks up the cosmetic in MENU_SLOTS, flips it through
 * toggleCosmetic and reports the new state to the player. Active cosmetics are held in memory in
 * the activeCosmetics map.
 */
package net.ellalor.ultimate.cosmetics;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CosmeticsManager implements Listener {

    private final EllaLorUltimate plugin;
    /**
     * Maps a player's uuid to the ids of the cosmetics they have on; a player absent from the map
     * has none.
     */
    private final Map<UUID, Set<String>> activeCosmetics = new HashMap<>();

    // Menu slot -> cosmetic it toggles, and the name told to the player
    private static final Map<Integer, String[]> MENU_SLOTS = Map.of(
            11, new String[]{"killeffect", "Kill Effect"},
            13, new String[]{"trails", "Trails"},
            15, new String[]{"title", "Title"});

    public CosmeticsManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // Without this registration, onMenuClick never receives click events.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("Cosmetics module initialized.");
    }

    public void openMenu(Player player) {
        // 36 slots make four rows. The title contains "Cosmetics", which onMenuClick uses to
        // recognise this menu.
        Inventory inv = Bukkit.createInventory(null, 36, Component.text("§8Cosmetics"));
        inv.setItem(11, createCosmeticItem(Material.DIAMOND_SWORD, "§b§lKill Effect",
                Arrays.asList("§7Zeige einen Effekt bei Kills", "", "§aKlicke zum Aktivieren")));
        inv.setItem(13, createCosmeticItem(Material.ENDER_PEARL, "§d§lTrails",
                Arrays.asList("§7Hinterlasse eine Partikel-Spur", "", "§aKlicke zum Aktivieren")));
        inv.setItem(15, createCosmeticItem(Material.NAME_TAG, "§e§lTitle",
                Arrays.asList("§7Zeige einen Title vor deinem Namen", "", "§aKlicke zum Aktivieren")));
        player.openInventory(inv);
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // The menu is identified by its title text, so any inventory whose title contains
        // Cosmetics is handled the same way.
        if (!event.getView().title().toString().contains("Cosmetics")) return;
        // No item may be taken out of the menu.
        event.setCancelled(true);
        // Clicks on slots outside the map, such as empty ones, stay cancelled but toggle nothing.
        String[] cosmetic = MENU_SLOTS.get(event.getSlot());
        if (cosmetic == null) return;
        toggleCosmetic(player.getUniqueId(), cosmetic[0]);
        // State is read after the toggle, so the message reports the new setting.
        player.sendMessage(hasCosmetic(player.getUniqueId(), cosmetic[0])
                ? "§a+ " + cosmetic[1] + " aktiviert."
                : "§c" + cosmetic[1] + " deaktiviert.");
    }

    private ItemStack createCosmeticItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Item meta can be null for some materials, in which case the item is returned without
        // name or lore.
        if (meta != null) {
            meta.displayName(Component.text(name));
            meta.lore(lore.stream().map(l -> Component.text(l)).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    public boolean hasCosmetic(UUID uuid, String cosmetic) {
        // A player with no entry is checked against an empty set and so has no cosmetic.
        return activeCosmetics.getOrDefault(uuid, Collections.emptySet()).contains(cosmetic);
    }

    public void toggleCosmetic(UUID uuid, String cosmetic) {
        // Turning a cosmetic off leaves an empty set behind for the player rather than removing
        // the map entry.
        Set<String> cosmetics = activeCosmetics.computeIfAbsent(uuid, k -> new HashSet<>());
        if (cosmetics.contains(cosmetic)) {
            cosmetics.remove(cosmetic);
        } else {
            cosmetics.add(cosmetic);
        }
    }
}
