/*
 * Estimates remaining time by assuming the average rate so far holds: remaining = elapsed /
 * fraction − elapsed, rounded up to whole seconds. For example, 25 of 100 done after 10 s gives
 * 10/0.25 − 10 = 30 s.
 */
package de.cybenix.progress;

import java.time.Duration;
import java.util.Optional;

/**
 * Default linear ETA estimator based on overall average throughput.
 */
public final class LinearEtaEstimator implements EtaEstimator {
    @Override
    public Optional<Duration> estimate(double current, double total, long startNanos, long nowNanos) {
        if (current <= 0 || total <= 0) return Optional.empty();
        double fraction = current / total;
        // There is no estimate before any work is done or once the total is reached.
        if (fraction <= 0 || fraction >= 1) return Optional.empty();
        double elapsedSeconds = (nowNanos - startNanos) / 1_000_000_000d;
        double remainingSeconds = elapsedSeconds / fraction - elapsedSeconds;
        if (remainingSeconds <= 0) return Optional.empty();
        return Optional.of(Duration.ofSeconds((long) Math.ceil(remainingSeconds)));
    }
}
