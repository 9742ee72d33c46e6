package de.cybenix.semspect.server.core.support;

import java.util.concurrent.TimeUnit;

/**
 * Simple stopwatch to measure elapsed time.
 */
public class Stopwatch {
    /**
     * A System.nanoTime() reading; it is only meaningful as a difference, not as a wall-clock
     * time.
     */
    private long startTime;

    /**
     * You can also use Stopwatch.start();
     */
    public Stopwatch() {
        reset();
    }

    /**
     * Creates and starts a new stopwatch.
     *
     * @return the started stopwatch
     */
    public static Stopwatch start() {
        return new Stopwatch();
    }

    /**
     * Returns the currently elapsed time in milliseconds
     * @return elapsed time
     */
    public long elapsedMillis() {
        return elapsed(TimeUnit.MILLISECONDS);
    }

    public long elapsed(TimeUnit unit) {
        // convert truncates: 1,999,999 ns is reported as 1 ms.
        return unit.convert(elapsedNanos(), TimeUnit.NANOSECONDS);
    }

    /**
     * Returns the currently elapsed time in nanoseconds
     * @return elapsed time
     */
    public long elapsedNanos() {
        return System.nanoTime() - startTime;
    }

    /**
     * Resets the timer
     */
    public void reset() {
        startTime = System.nanoTime();
    }

}
