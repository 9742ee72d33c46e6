/*
 * Holds the shared progress state: a fixed positive total, a running completed amount, task and
 * message texts, and the nanoTime of the last advance. Each value lives in an atomic holder, so
 * threads can add and read without an outer lock. Only setProgress synchronizes, so that its
 * read-then-add is not interleaved with another setProgress call.
 */
package de.cybenix.progress;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.DoubleAdder;

/**
 * Lightweight, thread-safe progress state holder. No rendering here.
 * All numeric progress is normalized to 0..1 through the utility method {@link #getFraction()}.
 */
public final class ProgressTracker {
    private final long total;
    private final DoubleAdder done = new DoubleAdder();
    private final AtomicReference<String> task = new AtomicReference<>("");
    private final AtomicReference<String> message = new AtomicReference<>("");
    private final AtomicLong lastUpdate = new AtomicLong(System.nanoTime());
    public ProgressTracker(long total) {
        // Zero or negative totals are rejected, so getFraction never divides by zero.
        if (total <= 0) throw new IllegalArgumentException("total must be > 0");
        this.total = total;
    }
    public long getTotal() { return total; }
    public void add(long delta) {
        if (delta <= 0) return;
        done.add(delta);
        lastUpdate.set(System.nanoTime());
    }
    public synchronized void setProgress(long value) {
        // Progress only moves forward. With 50 done, setProgress(120) adds 70, while
        // setProgress(30) adds nothing.
        long diff = (long) (Math.max(0.0, value - done.sum()));
        add(diff);
    }
    public double getCompleted() { return done.sum(); }
    /**
     * Amounts beyond the total are capped. For example, 250 done of 200 gives 1.0.
     */
    public double getFraction() { return Math.min(1.0, getCompleted() / total); }
    /**
     * Null becomes "", so renderers can treat empty and missing values alike.
     */
    public void setTask(String taskName) { task.set(taskName == null ? "" : taskName); }
    public String getTask() { return task.get(); }
    public void setMessage(String msg) { message.set(msg == null ? "" : msg); }
    public String getMessage() { return message.get(); }
    public long getLastUpdate() { return lastUpdate.get(); }
}
