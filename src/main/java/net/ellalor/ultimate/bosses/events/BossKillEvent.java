/*
 * Custom Bukkit event that names the type of a boss that died, the player credited with the kill
 * and the boss entity itself. Like every Bukkit event, it keeps one static handler list that both
 * getHandlerList and getHandlers return, so listeners can register for it.
 */
package net.ellalor.ultimate.bosses.events;

import net.ellalor.ultimate.bosses.BossType;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BossKillEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final BossType type;
    /** Null when the boss died without a player killing it. */
    private final Player killer;
    private final LivingEntity boss;

    public BossKillEvent(BossType type, Player killer, LivingEntity boss) {
        this.type = type;
        this.killer = killer;
        this.boss = boss;
    }

    public BossType getType() {
        return type;
    }

    public Player getKiller() {
        return killer;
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
