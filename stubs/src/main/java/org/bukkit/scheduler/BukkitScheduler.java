// Stand-in for the Paper server API, not the real server.
package org.bukkit.scheduler;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.plugin.Plugin;

/** Bukkit's main-thread scheduler, on the same ticks as the global region scheduler. */
public class BukkitScheduler {

    private final GlobalRegionScheduler ticks;

    public BukkitScheduler(GlobalRegionScheduler ticks) { this.ticks = ticks; }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        ScheduledTask handle = ticks.run(plugin, t -> task.run());
        return handle::cancel;
    }
}
