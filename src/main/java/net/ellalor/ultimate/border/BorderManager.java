package net.ellalor.ultimate.border;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

/**
 * Drives the border of the first loaded world and writes size changes back to border.size in the
 * config.
 */
public class BorderManager {

    private final EllaLorUltimate plugin;
    private WorldBorder worldBorder;
    private boolean animating = false;

    public BorderManager(EllaLorUltimate plugin) {
        this.plugin = plugin;
    }

    /**
     * Initialisiert die Border aus der Config.
     */
    public void initialize() {
        if (plugin.getConfigManager().isBorderEnabled()) {
            applyConfigBorder();
        }
    }

    /**
     * Wendet die Border-Konfiguration aus der config.yml an.
     */
    public void applyConfigBorder() {
        // The first world in the server list is used; get(0) throws on an empty list rather than
        // returning null, so the null check does not cover that case.
        World world = Bukkit.getWorlds().get(0);
        if (world == null) return;

        worldBorder = world.getWorldBorder();

        // Center and size use the start-center keys but getBorderSize rather than the start size,
        // so the configured size persists across restarts after setBorder or animateBorder.
        int size = plugin.getConfigManager().getBorderSize();
        int centerX = plugin.getConfigManager().getBorderStartCenterX();
        int centerZ = plugin.getConfigManager().getBorderStartCenterZ();

        worldBorder.setCenter(centerX, centerZ);
        worldBorder.setSize(size);

        // Damage + Warning aus Config
        worldBorder.setDamageAmount(plugin.getConfigManager().getBorderDamageAmount());
        worldBorder.setWarningDistance(plugin.getConfigManager().getBorderWarningDistance());
    }

    /**
     * Setzt die Border sofort auf eine bestimmte Größe.
     */
    public void setBorder(int size) {
        World world = Bukkit.getWorlds().get(0);
        if (world == null) return;

        worldBorder = world.getWorldBorder();
        worldBorder.setSize(size);

        // Config aktualisieren
        plugin.getConfig().set("border.size", size);
        plugin.saveConfig();
    }

    /**
     * Setzt Border-Größe und Center.
     */
    public void setBorder(int size, int centerX, int centerZ) {
        // Like the one-argument overload, the size is written to the config, so a reset outlasts a
        // restart; applyConfigBorder takes the center from the start-center keys.
        World world = Bukkit.getWorlds().get(0);
        if (world == null) return;

        worldBorder = world.getWorldBorder();
        worldBorder.setCenter(centerX, centerZ);
        worldBorder.setSize(size);

        plugin.getConfig().set("border.size", size);
        plugin.saveConfig();
    }

    /**
     * Startet eine Border-Animation über X Sekunden.
     * Alle Spieler erhalten Broadcast-Updates.
     *
     * @param targetSize Zielgröße in Blöcken
     * @param durationSeconds Animationsdauer in Sekunden
     */
    public void animateBorder(int targetSize, int durationSeconds) {
        // Guards against overlapping animations; the flag is only cleared by the delayed task
        // below.
        if (animating) {
            Bukkit.broadcastMessage("§c§l! Es läuft bereits eine Border-Animation.");
            return;
        }

        World world = Bukkit.getWorlds().get(0);
        if (world == null) return;

        worldBorder = world.getWorldBorder();
        // The size is truncated to int, so a border at 100.7 compares equal to a target of 100 and
        // no animation starts.
        int currentSize = (int) worldBorder.getSize();

        if (currentSize == targetSize) {
            Bukkit.broadcastMessage("§eBorder ist bereits auf §6" + targetSize + " §eBlöcken.");
            return;
        }

        animating = true;

        // Ankündigung
        String direction = targetSize > currentSize
                ? "§a§lVERGRÖSSERT"
                : "§c§lVERKLEINERT";

        String directionMsg = targetSize > currentSize
                ? "wächst"
                : "schrumpft";

        Bukkit.broadcastMessage("§6§l⬡ Border-Animation gestartet!");
        Bukkit.broadcastMessage("§7Die Border " + directionMsg + " von §e" + currentSize + " §7auf §e" + targetSize + " §7Blöcke.");
        Bukkit.broadcastMessage("§7Dauer: §e" + durationSeconds + " Sekunde(n) §7| " + direction);

        // Animation starten (Minecraft-eigene Border-Animation, Dauer in Sekunden)
        worldBorder.setSize(targetSize, durationSeconds);

        // Config aktualisieren
        plugin.getConfig().set("border.size", targetSize);
        plugin.saveConfig();

        // Nach Abschluss Broadcast senden
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> {
            animating = false;
            int finalSize = (int) worldBorder.getSize();
            Bukkit.broadcastMessage("");
            Bukkit.broadcastMessage("§6§l⬡ Border-Animation abgeschlossen!");
            Bukkit.broadcastMessage("§7Neue Border-Größe: §e" + finalSize + " §7Blöcke.");
            Bukkit.broadcastMessage("§7Zentrum: §e" + (int) worldBorder.getCenter().getX() + " / " + (int) worldBorder.getCenter().getZ());
        }, (durationSeconds * 20L) + 20L); // 20 Ticks = 1 Sekunde Puffer
    }

    /**
     * Setzt die Border zurück auf Startgröße aus der Config.
     */
    public void resetToStartBorder() {
        int size = plugin.getConfigManager().getBorderStartSize();
        int centerX = plugin.getConfigManager().getBorderStartCenterX();
        int centerZ = plugin.getConfigManager().getBorderStartCenterZ();
        setBorder(size, centerX, centerZ);
    }

    /**
     * Gibt die aktuelle Border-Größe zurück.
     */
    public int getCurrentSize() {
        // Fetches the border on first use, since it is only set once another method has run.
        if (worldBorder == null) {
            World world = Bukkit.getWorlds().get(0);
            if (world == null) return 0;
            worldBorder = world.getWorldBorder();
        }
        return (int) worldBorder.getSize();
    }

    /**
     * Gibt einen formatierten Info-String der Border zurück.
     */
    public String getInfo() {
        if (worldBorder == null) {
            World world = Bukkit.getWorlds().get(0);
            if (world == null) return "§cKeine Welt gefunden.";
            worldBorder = world.getWorldBorder();
        }

        int size = (int) worldBorder.getSize();
        Location center = worldBorder.getCenter();

        return "§7Border: §e" + size + " Blöcke"
                + "\n§7Zentrum: §e" + (int) center.getX() + " / " + (int) center.getZ();
    }

    public boolean isEnabled() {
        return plugin.getConfigManager().isBorderEnabled();
    }

    public boolean isAnimating() {
        return animating;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }
}
