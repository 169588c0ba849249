// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy; null for AIR, a LeatherArmorMeta for leather armour, an EnchantmentStorageMeta for a book. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        if (type == Material.AIR) return null;
        if (type == Material.ENCHANTED_BOOK) return new EnchantmentStorageMeta();
        return type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta value) {
        meta = value == null ? null : value.clone();
        return true;
    }

    /**
     * Enchantments are kept beside the meta in this stub, so getItemMeta never shows them, whereas
     * in Paper they live in the item's meta.
     */
    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(meta, other.meta) && enchantments.equals(other.enchantments);
    }

    /** The display name without colour codes, or the material, as the console prints it. */
    public String describe() {
        // Not in Paper's ItemStack; the console prints items with it.
        String name = meta != null && meta.hasDisplayName() ? meta.getDisplayName() : type.name();
        return name.replaceAll("§.", "") + (amount > 1 ? " x" + amount : "");
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        copy.enchantments = new HashMap<>(enchantments);
        return copy;
    }
}
