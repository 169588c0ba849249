// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** 36 storage slots, slot 0 held in the main hand, and four armour slots (boots first). */
public class PlayerInventory extends Inventory {

    private final ItemStack[] armor = new ItemStack[4];

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, null, InventoryType.PLAYER);
    }

    /**
     * Fixed slot 0; Bukkit follows the selected slot.
     */
    public ItemStack getItemInMainHand() { return getItem(0); }
    public ItemStack[] getArmorContents() { return armor.clone(); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < armor.length; i++) armor[i] = i < items.length ? items[i] : null;
    }

    @Override
    public void clear() {
        super.clear();
        java.util.Arrays.fill(armor, null);
    }
}
