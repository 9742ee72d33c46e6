/*
 * Bundles a tracker and a reporter, so each mutating call changes the shared tracker and then asks
 * the reporter to redraw. Closing forces the tracker to its total and prints the final line. A
 * total of zero or less makes the tracker's constructor throw IllegalArgumentException.
 */
package de.cybenix.progress;

import java.io.PrintStream;

/**
 * Facade aggregating {@link ProgressTracker} and {@link ProgressReporter}.
 */
public final class ProgressBar implements AutoCloseable {
    private final ProgressTracker tracker;
    private final ProgressReporter reporter;

    public ProgressBar(String title, long total, PrintStream out, boolean threaded, long intervalMillis, ProgressRenderer renderer) {
        this.tracker = new ProgressTracker(total);
        this.tracker.setTask(title);
        // lazy start: the start time is taken on the first update
        this.reporter = new ProgressReporter(tracker, renderer, out, intervalMillis, threaded, null, true);
    }

    public void setTask(String task) {
        tracker.setTask(task);
        reporter.update();
    }

    public void setMessage(String message) { 
        tracker.setMessage(message); 
        reporter.update(); 
    }

    public void step(long amount) {
        // Zero or negative steps are ignored and trigger no redraw.
        if (amount <= 0) return;
        tracker.add(amount);
        reporter.update();
    }

    public void setProgress(long current) {
        tracker.setProgress(current);
        reporter.update();
    }

    public void update() {
        reporter.update();
    }

    public double getFraction() {
        return tracker.getFraction();
    }

    public long getCurrent() {
        // The tracker counts work as a double, and this cast truncates it toward zero.
        return (long) tracker.getCompleted();
    }

    public long getTotal() {
        return tracker.getTotal();
    }

    @Override
    public void close() {
        reporter.close();
    }
}
