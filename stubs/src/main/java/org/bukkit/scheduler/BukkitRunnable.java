// Stand-in (stubs/) for the Bukkit API's BukkitRunnable: a task on the stand-in server's tick scheduler.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long nextTick;
    private long period;
    private boolean cancelled;

    public void runTaskLater(JavaPlugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    /**
     * Scheduling twice is allowed here, unlike Bukkit, which throws IllegalStateException.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Server server = plugin.getServer();
        this.nextTick = server.getCurrentTick() + Math.max(delay, 1);
        this.period = period;
        server.schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // Runs the task if it is due at this tick; a task without a period is done once it has run
    public void runIfDue(long tick) {
        if (cancelled || tick < nextTick) {
            return;
        }
        if (period > 0) {
            nextTick += period;
        } else {
            cancelled = true;
        }
        run();
    }
}
