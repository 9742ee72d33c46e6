package de.cybenix.progress;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

/**
 * Abstraction for rendering progress to a target medium (e.g. console).
 */
public interface ProgressRenderer {
    /**
     * @param progress completed fraction in the range [0,1]
     * @param task the current task name
     * @param message optional status message
     * @param eta estimated remaining time (if available)
     * @param startTime start timestamp (if available)
     * @return rendered representation (e.g. a string)
     */
    String render(double progress, String task, String message, Optional<Duration> eta, Optional<Instant> startTime);
}
