/*
 * Runs a first-come supply drop in the first loaded world. onStart picks a random column,
 * announces it and plays a falling particle trail. When the trail finishes, dropLanded places a
 * chest filled from the configured loot list. The first player to click that chest takes its
 * contents plus a reward, which stops the event, and onStop removes the chest and clears the
 * looted flag for the next run.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SupplyDropEvent extends GameEvent implements Listener {

    private Location groundLocation;
    private Block chestBlock;
    private boolean looted = false;
    private ScheduledTask landTask;

    public SupplyDropEvent(EllaLorUltimate plugin) {
        super(plugin, "supplydrop");
    }

    @Override
    public void onStart() {
        World world = Bukkit.getWorlds().get(0);
        if (world == null) { stop(); return; }

        Random rand = new Random();
        // x and z fall in -200..199, so the drop lands within 200 blocks of the origin on each
        // axis; y is one above the topmost block, so the chest sits on the surface.
        int x = rand.nextInt(400) - 200;
        int z = rand.nextInt(400) - 200;
        int y = world.getHighestBlockYAt(x, z) + 1;

        groundLocation = new Location(world, x + 0.5, y, z + 0.5);

        broadcast("§6§l[SupplyDrop] §7Ein Versorgungsdrop fällt bei §e" + x + " / " + z + "§7!");
        broadcast("§7Sei der Erste der ihn öffnet!");

        // Visual drop from sky (particle trail)
        final int[] trail = {0};
        landTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            if (state != EventState.ACTIVE) { task.cancel(); return; }
            if (trail[0] < 15) {
                // Each step lowers the particles by 20 blocks from the world's maximum height, so
                // steps 0..14 cover 280 blocks. With a 1-tick delay and a 2-tick period, the
                // landing run comes at tick 31, about 1.5 seconds in.
                Location trailLoc = new Location(world, x + 0.5, world.getMaxHeight() - (trail[0] * 20), z + 0.5);
                world.spawnParticle(Particle.FIREWORKS_SPARK, trailLoc, 3, 1, 1, 1, 0);
                trail[0]++;
            } else {
                task.cancel();
                landTask = null;
                dropLanded();
            }
        }, 1L, 2L);
    }

    private void dropLanded() {
        if (groundLocation == null) return;
        World world = groundLocation.getWorld();
        if (world == null) return;

        chestBlock = groundLocation.getBlock();
        chestBlock.setType(Material.CHEST, false);

        if (chestBlock.getState() instanceof Chest chest) {
            List<ItemStack> loot = parseLoot(plugin.getConfig().getStringList("events.supplydrop.loot"));
            for (ItemStack item : loot) {
                chest.getInventory().addItem(item);
            }
        }

        world.spawnParticle(Particle.FIREWORKS_SPARK, groundLocation, 30, 1, 1, 1, 0.1);
        broadcast("§6§l[SupplyDrop] §7Der Drop ist gelandet bei §e" + groundLocation.getBlockX() + " / " + groundLocation.getBlockZ() + "§7!");
    }

    @EventHandler
    public void onChestOpen(PlayerInteractEvent event) {
        if (state != EventState.ACTIVE) return;
        if (looted) return;
        if (event.getClickedBlock() == null) return;
        // chestBlock is null until the drop lands, so clicks before landing never match.
        if (!event.getClickedBlock().equals(chestBlock)) return;

        // Cancelling keeps the chest screen from opening while the contents go straight to the
        // player. looted is set before the reward, so later clicks return early.
        event.setCancelled(true);
        looted = true;

        Player player = event.getPlayer();
        int hearts = plugin.getConfig().getInt("events.supplydrop.reward-hearts", 1);
        int kills = plugin.getConfig().getInt("events.supplydrop.reward-kills", 3);

        if (chestBlock.getState() instanceof Chest chest) {
            for (ItemStack item : chest.getInventory().getContents()) {
                if (item != null) {
                    // addItem returns the stacks that did not fit, and each of those is dropped at
                    // the player's feet.
                    player.getInventory().addItem(item).values()
                            .forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
                }
            }
            chest.getInventory().clear();
        }

        giveReward(player, hearts, 30, kills);
        broadcast("§6§l[SupplyDrop] §e" + player.getName() + " §7hat den Versorgungsdrop geöffnet!");
        title("§6§lSupplyDrop!", "§e" + player.getName());
        stop();
    }

    @Override
    public void onStop() {
        if (landTask != null) { landTask.cancel(); landTask = null; }
        // The block is removed only while it is still a chest, so a block placed there since is
        // left alone. The contents are cleared first so no loot remains.
        if (chestBlock != null && chestBlock.getType() == Material.CHEST) {
            if (chestBlock.getState() instanceof Chest chest) chest.getInventory().clear();
            chestBlock.setType(Material.AIR, false);
            chestBlock = null;
        }
        // The next run of the event places a new chest that must open again.
        looted = false;
    }

    @Override
    public void onTick() {}

    private List<ItemStack> parseLoot(List<String> lootStrings) {
        List<ItemStack> items = new ArrayList<>();
        for (String entry : lootStrings) {
            // Entries are a material name and an optional amount separated by one space: "diamond
            // 5" gives five DIAMOND, and "iron_ingot" gives one.
            String[] parts = entry.split(" ");
            if (parts.length < 1) continue;
            try {
                Material mat = Material.getMaterial(parts[0].toUpperCase());
                if (mat == null) continue;
                int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                items.add(new ItemStack(mat, amount));
            } catch (IllegalArgumentException ignored) {}
        }
        return items;
    }
}
