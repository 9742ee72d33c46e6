package de.cybenix.progress;

/**
 * Defines what time information should be appended next to the progress bar.
 */
public enum DisplayMode {
    /**
     * NONE appends nothing; BOTH puts elapsed time before the ETA, separated by a pipe.
     */
    NONE,
    ETA_ONLY,
    ELAPSED_ONLY,
    BOTH
}
