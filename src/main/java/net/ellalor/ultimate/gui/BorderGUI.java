/*
 * Offers a chest menu for changing the world border, then starts a border animation with the
 * chosen size and duration. Each player's unconfirmed size and duration are kept in pending maps.
 * The plus and minus buttons change the size, and refresh redraws the menu from those values. Two
 * buttons close the menu and mark the player as waiting, so their next chat message is read as a
 * size or a duration. The chat handler runs off the main thread, so it hands reopening the menu to
 * the scheduler. BESTÄTIGEN passes the pending values to the border manager, and ABBRECHEN
 * discards them.
 */
package net.ellalor.ultimate.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BorderGUI implements Listener {

    private final EllaLorUltimate plugin;

    // Concurrent, since chat input arrives on an async thread while clicks come on the main thread.

    /** Spieler -> zu setzende Border-Größe (vor Bestätigung) */
    private final Map<UUID, Integer> pendingSizes = new ConcurrentHashMap<>();

    /** Spieler -> zu setzende Dauer in Sekunden */
    private final Map<UUID, Integer> pendingDurations = new ConcurrentHashMap<>();

    /** Spieler-UUIDs die gerade manuelle Größe eingeben */
    private final Set<UUID> waitingForSizeInput = ConcurrentHashMap.newKeySet();

    /** Spieler-UUIDs die gerade Dauer eingeben */
    private final Set<UUID> waitingForDurationInput = ConcurrentHashMap.newKeySet();

    public BorderGUI(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        // Twenty-seven slots make three rows of nine. The click handler recognizes this menu only
        // by the "Border Management" text in this title.
        Inventory inv = Bukkit.createInventory(null, 27, Component.text("§8§lBorder Management"));

        int currentSize = plugin.getBorderManager().getCurrentSize();
        int currentDuration = plugin.getConfigManager().getBorderDuration();
        int currentSpeed = plugin.getConfigManager().getBorderSpeed();

        // Info Item
        inv.setItem(0, createItem(Material.NAME_TAG, "§6§lBorder Info",
                Arrays.asList(
                        "§7Aktuelle Größe: §e" + currentSize + " Blöcke",
                        "§7Dauer: §e" + currentDuration + "s",
                        "§cKlicke für aktuelle Werte"
                )));

        // Border verkleinern
        inv.setItem(2, createItem(Material.RED_WOOL, "§c-50",
                Arrays.asList("§7Border um 50 Blöcke verkleinern")));
        inv.setItem(3, createItem(Material.ORANGE_WOOL, "§6-10",
                Arrays.asList("§7Border um 10 Blöcke verkleinern")));

        // Aktuelle Größe anzeigen
        inv.setItem(4, createItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE,
                "§b" + currentSize,
                Arrays.asList("§7Aktuelle Border Größe")));

        // Border vergrößern
        inv.setItem(5, createItem(Material.LIME_WOOL, "§a+10",
                Arrays.asList("§7Border um 10 Blöcke vergrößern")));
        inv.setItem(6, createItem(Material.GREEN_WOOL, "§2+50",
                Arrays.asList("§7Border um 50 Blöcke vergrößern")));

        // Dauer (Eingabe per Chat)
        inv.setItem(8, createItem(Material.CLOCK, "§e§lDauer: " + currentDuration + "s",
                Arrays.asList("§7Klicke zum Ändern der Animationsdauer",
                        "§7(Standard: " + currentDuration + " Sekunden)")));

        // Speed
        inv.setItem(13, createItem(Material.FEATHER, "§6§lGeschwindigkeit",
                Arrays.asList("§7Blöcke pro Tick: §e" + currentSpeed,
                        "§7(Dauer bestimmt die tatsächliche Geschwindigkeit)")));

        // Eigene Größe eingeben
        inv.setItem(18, createItem(Material.OAK_SIGN, "§e§lEigene Größe eingeben",
                Arrays.asList("§7Klicke und gib eine Zahl im Chat ein")));

        // BESTÄTIGEN Button
        inv.setItem(22, createItem(Material.GREEN_STAINED_GLASS_PANE, "§a§l✔ BESTÄTIGEN",
                Arrays.asList("§7Starte Border-Animation mit",
                        "§7aktueller Größe und Dauer")));

        // ABBRECHEN
        inv.setItem(24, createItem(Material.RED_STAINED_GLASS_PANE, "§c§l✘ ABBRECHEN",
                Arrays.asList("§7Schließe das Menü ohne Änderungen")));

        player.openInventory(inv);

        // Initialisiere pending values mit aktuellen Werten
        UUID uuid = player.getUniqueId();
        // The pending values are seeded after the menu opens. Calling open again therefore
        // overwrites any size or duration changed earlier with the live border size and the
        // configured duration.
        pendingSizes.put(uuid, currentSize);
        pendingDurations.put(uuid, currentDuration);
    }

    /**
     * Aktualisiert die GUI mit den aktuellen pending values
     */
    private void refresh(Player player) {
        UUID uuid = player.getUniqueId();
        // When no pending entry exists, for example after ABBRECHEN removed it, the live size and
        // the configured duration are shown instead.
        int size = pendingSizes.getOrDefault(uuid, plugin.getBorderManager().getCurrentSize());
        int duration = pendingDurations.getOrDefault(uuid, plugin.getConfigManager().getBorderDuration());

        Inventory inv = Bukkit.createInventory(null, 27, Component.text("§8§lBorder Management"));

        // Info Item
        inv.setItem(0, createItem(Material.NAME_TAG, "§6§lBorder Info",
                Arrays.asList(
                        "§7Aktuelle Größe: §e" + size + " Blöcke",
                        "§7Dauer: §e" + duration + "s"
                )));

        // Border verkleinern
        inv.setItem(2, createItem(Material.RED_WOOL, "§c-50",
                Arrays.asList("§7Border um 50 Blöcke verkleinern")));
        inv.setItem(3, createItem(Material.ORANGE_WOOL, "§6-10",
                Arrays.asList("§7Border um 10 Blöcke verkleinern")));

        // Vorschau Größe
        inv.setItem(4, createItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE,
                "§b" + size,
                Arrays.asList("§7Vorschau Border Größe")));

        // Border vergrößern
        inv.setItem(5, createItem(Material.LIME_WOOL, "§a+10",
                Arrays.asList("§7Border um 10 Blöcke vergrößern")));
        inv.setItem(6, createItem(Material.GREEN_WOOL, "§2+50",
                Arrays.asList("§7Border um 50 Blöcke vergrößern")));

        // Duration
        inv.setItem(8, createItem(Material.CLOCK, "§e§lDauer: " + duration + "s",
                Arrays.asList("§7Klicke zum Ändern der Animationsdauer")));

        // Speed
        inv.setItem(13, createItem(Material.FEATHER, "§6§lGeschwindigkeit",
                Arrays.asList(
                        "§7Dauer: §e" + duration + " Sekunden",
                        "§7Größe: §e" + size + " Blöcke"
                )));

        // Eigene Größe eingeben
        inv.setItem(18, createItem(Material.OAK_SIGN, "§e§lEigene Größe eingeben",
                Arrays.asList("§7Klicke und gib eine Zahl im Chat ein")));

        // BESTÄTIGEN Button
        inv.setItem(22, createItem(Material.GREEN_STAINED_GLASS_PANE, "§a§l✔ BESTÄTIGEN",
                Arrays.asList("§7Border auf §e" + size + " §7Blöcke ändern",
                        "§7Dauer: §e" + duration + " Sekunden")));

        // ABBRECHEN
        inv.setItem(24, createItem(Material.RED_STAINED_GLASS_PANE, "§c§l✘ ABBRECHEN",
                Arrays.asList("§7Schließe das Menü ohne Änderungen")));

        // Opening the new inventory replaces the player's current view. The pending maps are left
        // as they are, because refresh only reads them.
        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Both open and refresh use the same title, so this check matches either version of the
        // menu.
        if (!event.getView().title().toString().contains("Border Management")) return;

        // Every click in this view is cancelled, including empty slots, so items can't be taken
        // out of the menu or moved.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        UUID uuid = player.getUniqueId();
        int currentSize = pendingSizes.getOrDefault(uuid, plugin.getBorderManager().getCurrentSize());
        // These values are read once, before the branch is chosen, and each size button builds its
        // new value from them.
        int currentDuration = pendingDurations.getOrDefault(uuid, plugin.getConfigManager().getBorderDuration());

        // The branch is chosen by a substring of the display name. The info and speed items match
        // none of the branches, so clicking them only cancels the click.
        String name = clicked.getItemMeta().getDisplayName();

        if (name.contains("-50")) {
            // The size is kept at 10 or more. From 40, a step of -50 gives 10 rather than -10.
            int newSize = Math.max(10, currentSize - 50);
            pendingSizes.put(uuid, newSize);
            refresh(player);
        } else if (name.contains("-10")) {
            // From 15, this step gives 10 rather than 5.
            int newSize = Math.max(10, currentSize - 10);
            pendingSizes.put(uuid, newSize);
            refresh(player);
        } else if (name.contains("+10")) {
            int newSize = currentSize + 10;
            pendingSizes.put(uuid, newSize);
            refresh(player);
        } else if (name.contains("+50")) {
            int newSize = currentSize + 50;
            pendingSizes.put(uuid, newSize);
            refresh(player);
        } else if (name.contains("Dauer")) {
            // Dauer manuell eingeben
            player.closeInventory();
            waitingForDurationInput.add(uuid);
            player.sendMessage("§eGib die Animationsdauer in Sekunden ein §7(z.B. 5):");
            player.sendMessage("§7Schreibe §cabbrechen §7zum Abbrechen.");
        } else if (name.contains("Eigene Größe")) {
            player.closeInventory();
            waitingForSizeInput.add(uuid);
            player.sendMessage("§eGib die neue Border-Größe ein §7(z.B. 200):");
            player.sendMessage("§7Schreibe §cabbrechen §7zum Abbrechen.");
        } else if (name.contains("BESTÄTIGEN")) {
            // If ABBRECHEN or nothing else set a pending value, the live size and the configured
            // duration are used.
            int finalSize = pendingSizes.getOrDefault(uuid, plugin.getBorderManager().getCurrentSize());
            int finalDuration = pendingDurations.getOrDefault(uuid, plugin.getConfigManager().getBorderDuration());

            player.closeInventory();
            // The pending entries stay in the maps after confirming. The next open overwrites
            // them.
            plugin.getBorderManager().animateBorder(finalSize, finalDuration);

            player.sendMessage("§a+ Border-Animation gestartet: §e" + finalSize + " §aBlöcke in §e" + finalDuration + "s§a.");
        } else if (name.contains("ABBRECHEN")) {
            // Once these entries are gone, a later refresh or confirm falls back to the live
            // values.
            pendingSizes.remove(uuid);
            pendingDurations.remove(uuid);
            player.closeInventory();
            player.sendMessage("§cBorder-Änderung abgebrochen.");
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The message is trimmed, so " 200 " parses as 200.
        String msg = event.getMessage().trim();

        // The size prompt is checked before the duration prompt. Each waiting flag is removed on
        // the first message, whatever it says, so one message answers one prompt and invalid input
        // ends the wait.
        if (waitingForSizeInput.contains(uuid)) {
            // Cancelling the event keeps the typed answer out of public chat.
            event.setCancelled(true);
            waitingForSizeInput.remove(uuid);

            if (msg.equalsIgnoreCase("abbrechen")) {
                player.sendMessage("§cEingabe abgebrochen.");
                // Öffne GUI wieder (auf Main Thread)
                Bukkit.getScheduler().runTask(plugin, () -> open(player));
                return;
            }

            try {
                // Decimals such as "200.5" and values outside the int range throw and land in the
                // catch block.
                int size = Integer.parseInt(msg);
                if (size < 10) {
                    player.sendMessage("§cDie Border muss mindestens 10 Blöcke groß sein.");
                    // Reopening through open, not refresh, resets the pending size and duration to
                    // the live values. Any button changes made before the prompt are lost.
                    Bukkit.getScheduler().runTask(plugin, () -> open(player));
                    return;
                }
                pendingSizes.put(uuid, size);
                player.sendMessage("§aBorder-Größe auf §e" + size + " §aBlöcke gesetzt.");
                // refresh keeps the pending values, so the typed size reaches BESTÄTIGEN.
                Bukkit.getScheduler().runTask(plugin, () -> refresh(player));
            } catch (NumberFormatException e) {
                player.sendMessage("§cUngültige Zahl. Bitte gib eine gültige Zahl ein.");
                // Any text other than a whole number ends up here, and the menu reopens with its
                // values reset.
                Bukkit.getScheduler().runTask(plugin, () -> open(player));
            }

        } else if (waitingForDurationInput.contains(uuid)) {
            // The typed duration is hidden from chat, just like the size answer.
            event.setCancelled(true);
            waitingForDurationInput.remove(uuid);

            if (msg.equalsIgnoreCase("abbrechen")) {
                player.sendMessage("§cEingabe abgebrochen.");
                Bukkit.getScheduler().runTask(plugin, () -> open(player));
                return;
            }

            try {
                int duration = Integer.parseInt(msg);
                // The lowest accepted duration is one second, so 0 or negative numbers reopen the
                // menu.
                if (duration < 1) {
                    player.sendMessage("§cDie Dauer muss mindestens 1 Sekunde betragen.");
                    Bukkit.getScheduler().runTask(plugin, () -> open(player));
                    return;
                }
                pendingDurations.put(uuid, duration);
                player.sendMessage("§aAnimationsdauer auf §e" + duration + "s §agesetzt.");
                // Inventories are opened on the main thread, so the redraw is handed to the
                // scheduler instead of running on the chat thread.
                Bukkit.getScheduler().runTask(plugin, () -> refresh(player));
            } catch (NumberFormatException e) {
                player.sendMessage("§cUngültige Zahl. Bitte gib eine gültige Zahl ein.");
                Bukkit.getScheduler().runTask(plugin, () -> open(player));
            }
        }
    }

    /**
     * Builds a menu item with its name and each lore line set as text components. When the item
     * has no meta, it is returned without a name or lore.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name));
            meta.lore(lore.stream().map(l -> Component.text(l)).toList());
            item.setItemMeta(meta);
        }
        return item;
    }
}
