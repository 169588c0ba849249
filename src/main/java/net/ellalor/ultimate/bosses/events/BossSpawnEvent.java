/*
 * Custom Bukkit event for a boss spawn that carries the boss type, the spawn location and the
 * spawned entity. Listeners are found through the static handler list, which getHandlers and
 * getHandlerList both return and which all instances share.
 */
package net.ellalor.ultimate.bosses.events;

import net.ellalor.ultimate.bosses.BossType;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BossSpawnEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final BossType type;
    private final Location location;
    private final LivingEntity boss;

    public BossSpawnEvent(BossType type, Location location, LivingEntity boss) {
        this.type = type;
        this.location = location;
        this.boss = boss;
    }

    public BossType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public LivingEntity getBoss() {
        return boss;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
