// Stand-in for the Paper server API, not the real server.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.HumanEntity;

/** The inventory a player has open, above the player's own. */
public class InventoryView {

    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public HumanEntity getPlayer() { return player; }
    public Component title() { return top.title() == null ? Component.text("Chest") : top.title(); }
    public String getTitle() { return LegacyComponentSerializer.legacySection().serialize(title()); }
}
