// Stand-in for the Paper server API, not the real server.
package io.papermc.paper.threadedregions.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs tasks when the server ticks; as on the server, a delay or period below 1 tick is refused. */
public class GlobalRegionScheduler {

    private final class TickTask implements ScheduledTask {
        private final Plugin plugin;
        private final Consumer<ScheduledTask> body;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        TickTask(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            this.nextRun = currentTick + delay;
            this.period = period;
        }

        @Override public Plugin getOwningPlugin() { return plugin; }
        /**
         * Returns nothing here, while Paper's ScheduledTask.cancel returns a CancelledState.
         */
        @Override public void cancel() { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }

    private final List<TickTask> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return schedule(plugin, task, 1, 0); }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        if (delayTicks <= 0) throw new IllegalArgumentException("Delay ticks may not be <= 0");
        return schedule(plugin, task, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        if (initialDelayTicks <= 0) throw new IllegalArgumentException("Initial delay ticks may not be <= 0");
        if (periodTicks <= 0) throw new IllegalArgumentException("Period ticks may not be <= 0");
        return schedule(plugin, task, initialDelayTicks, periodTicks);
    }

    private ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> body, long delay, long period) {
        TickTask task = new TickTask(plugin, body, delay, period);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs what is due, in the order it was scheduled. */
    public void tick() {
        // Time moves only when this is called, through Server.tick, not twenty times a second as
        // on a running server; a task given delay 600 at tick 0 first runs on the 600th call.
        currentTick++;
        for (TickTask task : tasks) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                try {
                    task.body.accept(task);
                } catch (RuntimeException e) {
                    task.plugin.getLogger().log(Level.WARNING, "Task of " + task.plugin.getName() + " generated an exception", e);
                }
                if (task.period > 0) task.nextRun += task.period;
                else task.cancelled = true;
            }
            if (task.cancelled) tasks.remove(task);
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (TickTask task : tasks) if (task.plugin == plugin) task.cancel();
    }
}
