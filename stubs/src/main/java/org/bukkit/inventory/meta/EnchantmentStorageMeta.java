// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory.meta;

import org.bukkit.enchantments.Enchantment;

/** The meta of an enchanted book; nothing in this stand-in enchants a book, so it stores none. */
public class EnchantmentStorageMeta extends ItemMeta {

    /**
     * Always false here, unlike Bukkit.
     */
    public boolean hasStoredEnchant(Enchantment enchantment) { return false; }
}
