/*
 * Adapts the boss fight of BossEventManager to the GameEvent lifecycle. onStart spawns a boss, or
 * stops at once when one is already up, then starts a once-per-second monitor. The monitor ends
 * this event as soon as the manager reports no active boss, which also happens when no boss was
 * spawned. onStop cancels the monitor.
 */
package net.ellalor.ultimate.eventsys;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import net.ellalor.ultimate.EllaLorUltimate;

import org.bukkit.Bukkit;

/**
 * Boss-Kampf — thin wrapper around BossEventManager.
 */
public class BossEvent extends GameEvent {

    private ScheduledTask monitorTask;

    public BossEvent(EllaLorUltimate plugin) {
        super(plugin, "boss");
    }

    @Override
    public void onStart() {
        if (plugin.getBossEventManager().isEventActive()) {
            broadcast("§6§l[BossEvent] §7Ein Bosskampf läuft bereits!");
            // Calling stop inside onStart moves the state to FINISHED, so GameEvent.start does not
            // promote it to ACTIVE.
            stop();
            return;
        }

        plugin.getBossEventManager().spawnBossEvent();
        broadcast("§6§l[BossEvent] §7Ein Boss erscheint! Besiege ihn für Belohnungen!");

        monitorTask = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> {
            // Cancels itself once the event has been stopped by other means, e.g.
            // EventManager.stopEvent.
            if (this.state != EventState.ACTIVE) {
                task.cancel();
                return;
            }
            if (!plugin.getBossEventManager().isEventActive()) {
                broadcast("§6§l[BossEvent] §7Der Bosskampf ist beendet!");
                task.cancel();
                stop();
            }
        }, 20L, 20L);
    }

    @Override
    public void onStop() {
        if (monitorTask != null) {
            monitorTask.cancel();
            monitorTask = null;
        }
    }

    @Override
    public void onTick() {
        // Boss handles itself
    }
}
