// Stand-in for the Paper server API, not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** What the player would see is printed through the server's output, colour codes removed. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private int totalExperience;
    private int foodLevel = 20;
    private boolean online = true;

    public Player(UUID uuid, String name, Location location) {
        super(uuid, location);
        this.name = name;
    }

    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean value) { online = value; }
    /**
     * Fixed at 0; the server reports the client's measured latency.
     */
    public int getPing() { return 0; }
    public void setFoodLevel(int level) { foodLevel = level; }
    public int getTotalExperience() { return totalExperience; }
    /**
     * Only the total grows here; the server also raises the level and the progress bar.
     */
    public void giveExp(int amount) { totalExperience += amount; }

    /** A dead player stays where he died until he respawns. */
    @Override
    public boolean teleport(Location to) { return !isDead() && super.teleport(to); }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().out("[" + name + "] " + message); }

    /**
     * The three timings are ignored.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Bukkit.getServer().out("[" + name + "] title: " + title + " | " + subtitle);
    }

    @Override
    public InventoryView openInventory(Inventory inv) {
        InventoryView view = super.openInventory(inv);
        StringBuilder line = new StringBuilder("[" + name + "] opens \"" + view.getTitle() + "\":");
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item != null) line.append(' ').append(slot).append('=').append(item.describe());
        }
        Bukkit.getServer().out(line.toString());
        return view;
    }

    @Override
    public void closeInventory() {
        if (getOpenInventory() != null) Bukkit.getServer().out("[" + name + "] closes the inventory");
        super.closeInventory();
    }
}
