// Stand-in for the Paper server API, not the real server.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Damageable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/** getEntity() gives a Damageable here, see Damageable for why. */
public class EntityDeathEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }

    private final Damageable entity;
    private final List<ItemStack> drops;
    private int droppedExp;

    public EntityDeathEvent(Damageable entity, List<ItemStack> drops, int droppedExp) {
        this.entity = entity;
        this.drops = drops;
        this.droppedExp = droppedExp;
    }

    public Damageable getEntity() { return entity; }
    public List<ItemStack> getDrops() { return drops; }
    public int getDroppedExp() { return droppedExp; }
    public void setDroppedExp(int exp) { droppedExp = exp; }
}
