// Stand-in for the Paper server API, not the real server.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** Its inventory is the one the world keeps for the block. */
public class Chest extends BlockState {

    Chest(Block block) { super(block); }

    public Inventory getInventory() { return block.getWorld().chestInventory(block); }
}
