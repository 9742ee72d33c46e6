/*
 * Reads a ProgressTracker, computes an ETA, has the renderer format a line, and prints the line
 * only when it differs from the previous one. Redraws come from explicit update() calls and, when
 * threaded, from a daemon thread that redraws every interval. Both paths hold this object's
 * monitor while drawing, so they never interleave. The start instant used for elapsed time is
 * taken at construction or, with lazy start, on the first update, loop tick or close. Once close()
 * sets the finished flag, update() and the loop do nothing, and close() prints one last line at
 * full progress.
 */
package de.cybenix.progress;

import java.io.PrintStream;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

/**
 * Consumes a {@link ProgressTracker} and renders its state to an output stream.
 * Handles periodic rendering, single-shot updates and optional background thread usage.
 */
public final class ProgressReporter implements AutoCloseable {
    private final ProgressTracker tracker;
    private final ProgressRenderer renderer;
    private final PrintStream out;
    private final LinearEtaEstimator estimator = new LinearEtaEstimator();
    private final long interval;
    private final boolean threaded;
    private final Thread thread;
    /**
     * Volatile, so the background loop sees close() without taking the lock.
     */
    private volatile boolean finished = false;
    /**
     * The ETA is measured from this construction time, not from the lazily set start instant.
     */
    private final long startNanos = System.nanoTime();
    private long lastNanos = System.nanoTime();
    private String lastLine = "";
    private final Clock clock;
    private final boolean lazyStart;
    private volatile Instant startTime = null;
    private double lastFraction = 0.0;

    public ProgressReporter(ProgressTracker tracker,
                            ProgressRenderer renderer,
                            PrintStream out,
                            long intervalMillis,
                            boolean threaded,
                            Clock clock,
                            boolean lazyStart) {
        this.tracker = tracker;
        this.renderer = renderer;
        this.out = out;
        // Intervals below 50 ms are raised to 50 ms.
        this.interval = Math.max(50, intervalMillis);
        this.threaded = threaded;
        this.clock = clock == null ? Clock.systemDefaultZone() : clock;
        this.lazyStart = lazyStart;
        if (!this.lazyStart) {
            this.startTime = this.clock.instant();
        }
        if (threaded) {
            this.thread = new Thread(this::runLoop, "progress-engine");
            // A daemon thread, so a reporter that is never closed does not keep the JVM alive.
            this.thread.setDaemon(true);
            this.thread.start();
        } else {
            this.thread = null;
        }
    }

    public synchronized void update() {
        if (finished) return;
        ensureStarted();
        redraw();
    }

    private void runLoop() {
        try {
            while (!finished) {
                synchronized (this) {
                    if (finished) break;
                    ensureStarted();
                    redraw();
                }
                // Sleeping outside the lock lets update() calls run between ticks. The interrupt
                // from close() ends the loop through the catch.
                Thread.sleep(interval);
            }
        } catch (InterruptedException ignored) {}
    }

    private void ensureStarted() {
        // The unlocked check avoids locking once the instant is set. The locked recheck keeps two
        // callers from both setting it.
        if (startTime != null) return;
        synchronized (this) {
            if (startTime == null) {
                startTime = clock.instant();
            }
        }
    }

    private synchronized void redraw() {
        double current = tracker.getCompleted();
        long now = System.nanoTime();
        long dtNanos = now - lastNanos; // may be 0 on ultra-fast successive calls
        double deltaWork = current - lastFraction; // work since last redraw
        lastFraction = current;
        lastNanos = now; // update after computing deltas

        double fraction = tracker.getFraction();
        Optional<Duration> eta = estimateEta(current, now, fraction);
        String line = renderer.render(fraction, tracker.getTask(), tracker.getMessage(), eta, Optional.ofNullable(startTime));
        // Identical lines are not printed again, so a periodic tick with no change prints nothing.
        if (!line.equals(lastLine)) {
            out.println(line);
            lastLine = line;
        }
    }

    private Optional<Duration> estimateEta(double current, long now, double fraction) {
        // For example, 0.25 done 10 s after construction gives 30 s remaining. There is no ETA at
        // 0 or at full progress.
        if (fraction <= 0 || fraction >= 1) return Optional.empty();
        double elapsedSeconds = (now - startNanos) / 1_000_000_000d;
        double remainingSeconds = (elapsedSeconds / fraction) - elapsedSeconds;
        if (remainingSeconds <= 0) return Optional.empty();
        return Optional.of(Duration.ofSeconds((long) Math.ceil(remainingSeconds)));
    }

    @Override
    public void close() {
        // Setting finished first stops update() and the loop. The interrupt wakes a sleeping loop
        // thread.
        finished = true;
        if (thread != null) thread.interrupt();
        // Ensure final 100% state
        tracker.setProgress(tracker.getTotal());
    // Progress has just been forced to the total, and a start instant is set here if none exists
    // yet. So the final redraw shows 100% and no ETA, plus elapsed time in modes that show it.
    if (startTime == null) {
            synchronized (this) {
                if (startTime == null) {
                    startTime = clock.instant();
                }
            }
        }
    // redraw() does not check finished, so this last line still prints.
    redraw();
    }
}
