// Stand-in for the Paper server API, not the real server.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }

    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, int slot) {
        super(view, slot);
        this.recipe = recipe;
    }

    public Recipe getRecipe() { return recipe; }
}
