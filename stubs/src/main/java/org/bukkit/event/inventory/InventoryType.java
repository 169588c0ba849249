// Stand-in for the Paper server API, not the real server.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, MERCHANT
}
