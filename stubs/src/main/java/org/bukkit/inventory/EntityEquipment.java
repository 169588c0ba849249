// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory;

/** Armour, hands and the chance of each to drop. */
public class EntityEquipment {

    private final ItemStack[] items = new ItemStack[6];
    private final float[] dropChances = {0.085f, 0.085f, 0.085f, 0.085f, 0.085f, 0.085f};

    public ItemStack getHelmet() { return items[0]; }
    public void setHelmet(ItemStack item) { items[0] = item; }
    public void setChestplate(ItemStack item) { items[1] = item; }
    public void setLeggings(ItemStack item) { items[2] = item; }
    public void setBoots(ItemStack item) { items[3] = item; }
    public void setItemInMainHand(ItemStack item) { items[4] = item; }
    public float getHelmetDropChance() { return dropChances[0]; }
    /**
     * Accepted for any entity here; the server refuses drop chances for entities that are not
     * mobs, players included.
     */
    public void setHelmetDropChance(float chance) { dropChances[0] = chance; }
    public void setChestplateDropChance(float chance) { dropChances[1] = chance; }
    public void setLeggingsDropChance(float chance) { dropChances[2] = chance; }
    public void setBootsDropChance(float chance) { dropChances[3] = chance; }
    public void setItemInMainHandDropChance(float chance) { dropChances[4] = chance; }
    public void setItemInOffHandDropChance(float chance) { dropChances[5] = chance; }
}
