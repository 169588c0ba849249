/*
 * Hides an ender chest at a random surface spot in the first loaded world and, at a configured
 * interval, broadcasts a numbered hint that grows more precise. onStart places the block and
 * schedules the hint task, which calls onTick while the event is ACTIVE. onTick rebuilds the hint
 * list from the stored location each time. The first player to click the block is rewarded and the
 * event stops, after which onStop removes the block and resets the fields for the next run.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Random;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class TreasureHuntEvent extends GameEvent implements Listener {

    private Location treasureLocation;
    private Block treasureBlock;
    private boolean found = false;
    private ScheduledTask clueTask;
    private int clueIndex = 0;

    public TreasureHuntEvent(EllaLorUltimate plugin) {
        super(plugin, "treasurehunt");
    }

    @Override
    public void onStart() {
        World world = Bukkit.getWorlds().get(0);
        if (world == null) { stop(); return; }

        // Generate random treasure location
        Random rand = new Random();
        // x and z fall in -400..399, twice the supply drop's range.
        int x = rand.nextInt(800) - 400;
        int z = rand.nextInt(800) - 400;
        int y = world.getHighestBlockYAt(x, z) + 1;

        treasureLocation = new Location(world, x + 0.5, y, z + 0.5);
        treasureBlock = treasureLocation.getBlock();
        treasureBlock.setType(Material.ENDER_CHEST, false);

        broadcast("§6§l[Schatzsuche] §7Ein Schatz wurde irgendwo versteckt! Finde ihn!");
        int clueInterval = plugin.getConfig().getInt("events.treasurehunt.clue-interval-seconds", 30);
        broadcast("§7Hinweise folgen alle §e" + clueInterval + " §7Sekunden...");

        clueTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            if (state != EventState.ACTIVE) { task.cancel(); return; }
            onTick();
        }, clueInterval * 20L, clueInterval * 20L);
    }

    @Override
    public void onTick() {
        if (found || treasureLocation == null) return;

        clueIndex++;
        String[] clues = generateClues(treasureLocation);
        // Hints 1 to 3 give distance, direction and biome. From hint 4 on, the index is clamped to
        // the last entry, so the coordinates repeat, which with the default interval starts two
        // minutes in.
        int idx = Math.min(clueIndex - 1, clues.length - 1);
        broadcast("§6§l[Schatzsuche] §7Hinweis #" + clueIndex + ": §e" + clues[idx]);
    }

    private String[] generateClues(Location treasure) {
        // Distance from the world origin (0, 0)
        double distFromSpawn = Math.sqrt(treasure.getX() * treasure.getX() + treasure.getZ() * treasure.getZ());
        String distCategory;
        // With x and z at most about 400 from the origin, the reach tops out near 565, so the last
        // category only occurs near the corners; for example (300.5, -200.5) is about 361 away,
        // which is the third category.
        if (distFromSpawn < 100) distCategory = "ganz in der Nähe des Spawns";
        else if (distFromSpawn < 250) distCategory = "in der Nähe des Spawns";
        else if (distFromSpawn < 500) distCategory = "etwas weiter entfernt";
        else distCategory = "weit draußen";

        // Direction hint
        String direction = getDirectionFromSpawn(treasure);

        return new String[]{
            "Der Schatz ist " + distCategory + ".",
            "Suche in Richtung " + direction + ".",
            "Der Schatz liegt in einem Gebiet mit §e" + treasure.getBlock().getBiome().getKey().toString() + "§7-Biom.",
            "Koordinaten: X=" + treasure.getBlockX() + " Z=" + treasure.getBlockZ()
        };
    }

    private String getDirectionFromSpawn(Location target) {
        // Unlike the distance hint, the direction is measured from the world's spawn point, not
        // from the origin.
        Location spawn = Bukkit.getWorlds().get(0).getSpawnLocation();
        double dx = target.getX() - spawn.getX();
        double dz = target.getZ() - spawn.getZ();
        // atan2(dx, -dz) puts 0° at -Z (north) and grows toward +X (east), so each 45° sector
        // starting at ±22.5° maps to one compass name.
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        // Shifts atan2's -180..180 into 0..360. For example, dx=0 and dz=50 give atan2(0, -50) =
        // 180, which is south, and angles of 337.5 or more wrap back to north.
        if (angle < 0) angle += 360;

        if (angle < 22.5) return "Norden";
        if (angle < 67.5) return "Nordosten";
        if (angle < 112.5) return "Osten";
        if (angle < 157.5) return "Südosten";
        if (angle < 202.5) return "Süden";
        if (angle < 247.5) return "Südwesten";
        if (angle < 292.5) return "Westen";
        if (angle < 337.5) return "Nordwesten";
        return "Norden";
    }

    @EventHandler
    public void onChestInteract(PlayerInteractEvent event) {
        if (state != EventState.ACTIVE) return;
        if (found) return;
        if (event.getClickedBlock() == null) return;
        if (!event.getClickedBlock().equals(treasureBlock)) return;

        // Cancelling keeps the ender chest screen from opening, and found is set before the reward
        // so further clicks return early.
        event.setCancelled(true);
        found = true;

        Player player = event.getPlayer();
        int hearts = plugin.getConfig().getInt("events.treasurehunt.reward-hearts", 3);
        int kills = plugin.getConfig().getInt("events.treasurehunt.reward-kills", 8);

        giveReward(player, hearts, 50, kills);
        broadcast("§6§l[Schatzsuche] §e" + player.getName() + " §7hat den Schatz gefunden!");
        title("§6§lSchatz gefunden!", "§e" + player.getName());
        stop();
    }

    @Override
    public void onStop() {
        if (clueTask != null) { clueTask.cancel(); clueTask = null; }
        // The block is removed only while it is still an ender chest, leaving any block placed
        // there since untouched.
        if (treasureBlock != null && treasureBlock.getType() == Material.ENDER_CHEST) {
            treasureBlock.setType(Material.AIR, false);
            treasureBlock = null;
        }
        treasureLocation = null;
        // Resetting found and clueIndex lets a later run number its hints from one again.
        found = false;
        clueIndex = 0;
    }
}
