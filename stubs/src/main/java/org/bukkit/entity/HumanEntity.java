// Stand-in for the Paper server API, not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {

    private final PlayerInventory inventory = new PlayerInventory(this);
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;

    protected HumanEntity(UUID uuid, Location location) { super(uuid, EntityType.PLAYER, location); }

    public PlayerInventory getInventory() { return inventory; }
    public void setGameMode(GameMode mode) { gameMode = mode; }

    /** Null while no inventory other than the player's own is open. */
    public InventoryView getOpenInventory() { return openView; }

    /**
     * No InventoryOpenEvent or InventoryCloseEvent is fired by opening or closing here, unlike the
     * server.
     */
    public InventoryView openInventory(Inventory inv) {
        openView = new InventoryView(inv, this);
        return openView;
    }

    public void closeInventory() { openView = null; }

    public void sendMessage(String message) {}
}
