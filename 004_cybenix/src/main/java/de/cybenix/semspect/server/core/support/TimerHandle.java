/*
 * Schedules a repeating task on its own timer and returns a handle whose close stops further runs.
 */
package de.cybenix.semspect.server.core.support;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimerHandle implements AutoCloseable {

    private final TimerTaskWrapper task;

    TimerHandle(TimerTaskWrapper task) {
        this.task = task;
    }

    public static TimerHandle schedule(Runnable r, long delay, long period) {
        // Each handle gets its own daemon timer thread, which does not keep the JVM alive.
        final Timer timer = new Timer(true);
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final TimerTaskWrapper wrapper = new TimerTaskWrapper(r, cancelled, timer);
        // Delay and period are in milliseconds, with the period measured between runs.
        timer.schedule(wrapper, delay, period);
        return new TimerHandle(wrapper);
    }

    /**
     * Marks the task as cancelled; the timer is cancelled on its next run.
     */
    @Override
    public void close() {
        task.cancelled.set(true);
    }
}
