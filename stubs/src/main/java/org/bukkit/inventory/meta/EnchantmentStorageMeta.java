// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory.meta;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** The meta of an enchanted book: the enchantments it stores, with their levels. */
public class EnchantmentStorageMeta extends ItemMeta {

    private Map<Enchantment, Integer> stored = Map.of();

    public boolean hasStoredEnchant(Enchantment enchantment) { return stored.containsKey(enchantment); }

    /** Replaces the map rather than changing it, so that clones keep their own. */
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        Map<Enchantment, Integer> copy = new HashMap<>(stored);
        copy.put(enchantment, level);
        stored = copy;
        return true;
    }
}
