package de.cybenix.semspect.store.exploration;

/**
 * Determines whether and how progress information is shown during long-running operations.
 */
public enum ProgressMode {

    /**
     * Shows all progress information.
     */
    VERBOSE,

    /**
     * Only shows a progress bar indicating the progress of the currently executed operation.
     */
    PROGRESS_BAR_ONLY,

    /**
     * Shows no progress information.
     */
    DISABLED
}
