// Stand-in for the Paper server API, not the real server (see README): a task on the server's ticks, run once or every period ticks until cancelled.
package org.bukkit.scheduler;

public class BukkitTask {

    private final Runnable task;
    private final long period;
    private long next;
    private boolean cancelled;

    public BukkitTask(Runnable task, long next, long period) {
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    /** Runs the task when it is due at this tick; a task without a period ends after it runs. */
    public void runIfDue(long tick) {
        if (cancelled || tick < next) return;
        if (period > 0) next = tick + period;
        else cancelled = true;
        task.run();
    }
}
