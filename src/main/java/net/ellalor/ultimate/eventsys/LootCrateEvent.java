/*
 * Spawns one loot chest at a random surface spot in the first world, with X and Z from -200 to
 * 199. It fills the chest from the configured loot list and announces its compass direction from
 * spawn and its coordinates. The first player who interacts with that block while the event is
 * active receives its contents and the reward, which stops the event. onStop empties the chest and
 * turns it back to air if the block is still a chest.
 */
package net.ellalor.ultimate.eventsys;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Lootcrate-Event:
 * Eine Kiste spawnt an einer zufälligen Stelle.
 * Beim Start werden eine Richtungsbeschreibung (Süd, Nordost etc., vom
 * Weltspawn aus) und die Koordinaten der Kiste bekanntgegeben.
 * Wer die Kiste zuerst anklickt, erhält ihren Inhalt und die Belohnung.
 *
 * Belohnung laut Config (Standard: 1 Herz + 2 Kills)
 */
public class LootCrateEvent extends GameEvent implements Listener {

    /**
     * The placed crate; onChestOpen compares clicked blocks against it, and onStop uses it to
     * remove the crate.
     */
    private Block chestBlock;
    private Location crateLocation;
    /**
     * Set by the first claim so that later clicks in the same run are ignored.
     */
    private boolean looted = false;

    public LootCrateEvent(EllaLorUltimate plugin) {
        super(plugin, "lootcrate");
    }

    @Override
    public void onStart() {
        // Zufällige Position generieren
        World world = Bukkit.getWorlds().get(0);
        if (world == null) { stop(); return; }

        Random rand = new Random();
        int x = rand.nextInt(400) - 200;
        int z = rand.nextInt(400) - 200;
        // One above the highest block, so the chest sits on top of the terrain in that column.
        int y = world.getHighestBlockYAt(x, z) + 1;

        crateLocation = new Location(world, x + 0.5, y, z + 0.5);
        chestBlock = crateLocation.getBlock();
        // Placed with physics updates turned off.
        chestBlock.setType(Material.CHEST, false);

        // Items befüllen
        if (chestBlock.getState() instanceof Chest chest) {
            List<ItemStack> loot = parseLoot(plugin.getConfig().getStringList("events.lootcrate.loot"));
            for (ItemStack item : loot) {
                chest.getInventory().addItem(item);
            }
        }

        // Richtungshinweis berechnen
        String direction = getDirectionHint(crateLocation);
        broadcast("§6§l[LootCrate] §7Eine Lootkiste erscheint! Richtung: §e" + direction);
        broadcast("§7Koordinaten: §e" + x + " / " + z);
    }

    @EventHandler
    public void onChestOpen(PlayerInteractEvent event) {
        if (state != EventState.ACTIVE) return;
        if (looted) return;
        if (event.getClickedBlock() == null) return;
        // Any interaction with the crate block counts, whether a left or a right click.
        if (!event.getClickedBlock().equals(chestBlock)) return;

        // Cancelling keeps the chest window from opening, because the contents are handed over
        // directly below.
        event.setCancelled(true);
        // Set before any rewards are given, so a second interaction that reaches this handler
        // returns at the check above.
        looted = true;

        Player player = event.getPlayer();

        // Belohnungen vergeben
        int hearts = plugin.getConfig().getInt("events.lootcrate.reward-hearts", 1);
        int kills = plugin.getConfig().getInt("events.lootcrate.reward-kills", 2);

        // Items aus Kiste direkt geben
        if (chestBlock.getState() instanceof Chest chest) {
            ItemStack[] contents = chest.getInventory().getContents();
            for (ItemStack item : contents) {
                // addItem returns the stacks that did not fit, and those are dropped at the
                // player's location.
                if (item != null) player.getInventory().addItem(item).values()
                        .forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
            }
            // Emptied after handing out, so the items are not left in the chest as well.
            chest.getInventory().clear();
        }

        giveReward(player, hearts, 25, kills);
        broadcast("§6§l[LootCrate] §e" + player.getName() + " §7hat die Lootkiste geöffnet!");
        title("§6§lLootCrate!", "§e" + player.getName());

        stop();
    }

    @Override
    public void onStop() {
        // The crate is only removed while the block is still a chest; otherwise the block is left
        // as it is and chestBlock keeps its value.
        if (chestBlock != null && chestBlock.getType() == Material.CHEST) {
            if (chestBlock.getState() instanceof Chest chest) {
                chest.getInventory().clear();
            }
            chestBlock.setType(Material.AIR, false);
            chestBlock = null;
        }
        // The next run of the event places a new chest that must open again.
        looted = false;
    }

    @Override public void onTick() {}

    // ─── Hilfsmethoden ───────────────────────────────────────────────────────

    private String getDirectionHint(Location target) {
        Location spawn = Bukkit.getWorlds().get(0).getSpawnLocation();
        double dx = target.getX() - spawn.getX();
        double dz = target.getZ() - spawn.getZ();
        // atan2(dx, -dz) gives 0 degrees for negative Z (north in Minecraft) and 90 for positive
        // X (east); e.g. dx=0, dz=-10 gives 0 and is reported as "Norden".
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        // atan2 returns -180 to 180, so negative results are moved up; e.g. dx=-10 and dz=0 give
        // -90, which becomes 270 and reports "Westen".
        if (angle < 0) angle += 360;

        // Each direction covers a 45 degree sector centred on it; e.g. 100 degrees is below 112.5
        // and reports "Osten".
        if (angle < 22.5 || angle >= 337.5) return "Norden (N)";
        if (angle < 67.5)  return "Nordosten (NO)";
        if (angle < 112.5) return "Osten (O)";
        if (angle < 157.5) return "Südosten (SO)";
        if (angle < 202.5) return "Süden (S)";
        if (angle < 247.5) return "Südwesten (SW)";
        if (angle < 292.5) return "Westen (W)";
        return "Nordwesten (NW)";
    }

    private List<ItemStack> parseLoot(List<String> lootStrings) {
        List<ItemStack> items = new ArrayList<>();
        for (String entry : lootStrings) {
            // Each entry is a material name with an optional amount after a space; e.g. "diamond
            // 3" gives three DIAMOND and "diamond" gives one.
            String[] parts = entry.split(" ");
            if (parts.length < 1) continue;
            // A non-numeric amount throws NumberFormatException, which is an
            // IllegalArgumentException, so that entry is skipped.
            try {
                // Upper-cased to match the enum constant spelling; a name with no match returns
                // null and is skipped.
                Material mat = Material.getMaterial(parts[0].toUpperCase());
                if (mat == null) continue;
                int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                items.add(new ItemStack(mat, amount));
            } catch (IllegalArgumentException ignored) {}
        }
        return items;
    }
}
