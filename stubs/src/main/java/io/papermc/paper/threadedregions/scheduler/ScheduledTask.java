// Stand-in for the Paper server API, not the real server.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface ScheduledTask {

    Plugin getOwningPlugin();

    /**
     * Returns nothing here; Paper's cancel returns a CancelledState.
     */
    void cancel();

    boolean isCancelled();
}
