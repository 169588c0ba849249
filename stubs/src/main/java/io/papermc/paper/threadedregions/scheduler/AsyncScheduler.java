// Stand-in for the Paper server API, not the real server.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs tasks on a thread pool, by wall-clock time. */
public class AsyncScheduler {

    private static final class PoolTask implements ScheduledTask {
        private final Plugin plugin;
        private volatile Future<?> future;
        private volatile boolean cancelled;

        PoolTask(Plugin plugin) { this.plugin = plugin; }

        @Override public Plugin getOwningPlugin() { return plugin; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(false);
        }

        Runnable wrap(Consumer<ScheduledTask> body) {
            return () -> {
                try {
                    body.accept(this);
                } catch (RuntimeException e) {
                    plugin.getLogger().log(Level.WARNING, "Async task of " + plugin.getName() + " generated an exception", e);
                }
            };
        }
    }

    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, r -> {
        Thread thread = new Thread(r, "async-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        PoolTask handle = new PoolTask(plugin);
        handle.future = pool.submit(handle.wrap(task));
        return handle;
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        PoolTask handle = new PoolTask(plugin);
        handle.future = pool.scheduleAtFixedRate(handle.wrap(task), initialDelay, period, unit);
        return handle;
    }

    /**
     * Stops all tasks of every plug-in at once and interrupts running ones; Paper's AsyncScheduler
     * has no shutdown but offers runDelayed and cancelTasks(Plugin), which this class lacks.
     */
    public void shutdown() { pool.shutdownNow(); }
}
