package de.cybenix.progress;

import java.time.Duration;
import java.util.Optional;

/**
 * Strategy interface for estimating remaining time (ETA) of a task.
 */
public interface EtaEstimator {

    /**
     * Estimate remaining time.
     * @param current current processed work amount
     * @param total total amount of work
     * @param startNanos monotonic start timestamp (nanoTime based)
     * @param nowNanos current monotonic timestamp (nanoTime based)
     * @return optional remaining duration; empty if undeterminable yet
     */
    Optional<Duration> estimate(double current, double total, long startNanos, long nowNanos);
}
