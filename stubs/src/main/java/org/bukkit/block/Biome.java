// Stand-in for the Paper server API, not the real server.
package org.bukkit.block;

import org.bukkit.NamespacedKey;

public enum Biome {
    PLAINS;

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase()); }
}
