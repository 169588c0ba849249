/*
 * Custom Bukkit event that records which boss type was hit, which player hit it and how much
 * damage the hit did. Bukkit looks up listeners through the static getHandlerList, and getHandlers
 * returns the same list.
 */
package net.ellalor.ultimate.bosses.events;

import net.ellalor.ultimate.bosses.BossType;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BossDamageEvent extends Event {

    /**
     * One handler list for the whole event class, shared by every instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final BossType type;
    private final Player damager;
    private final double damage;

    public BossDamageEvent(BossType type, Player damager, double damage) {
        this.type = type;
        this.damager = damager;
        this.damage = damage;
    }

    public BossType getType() {
        return type;
    }

    public Player getDamager() {
        return damager;
    }

    public double getDamage() {
        return damage;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
