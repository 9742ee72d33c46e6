package de.cybenix.memory;

/**
 * Possible actions to take when the available memory
 * is under a certain threshold ("low on memory").
 * Action selection: {@link MemoryWatchdog}.
 */
public enum LowMemoryAction
{
    /**
     * Take no action.
     * Simply log a warning that we are low on memory.
     */
    NONE,

    /**
     * Terminate the application when the available memory is low.
     * Logs information that we run low on memory.
     */
    TERMINATE_APPLICATION,

    /**
     * Throws a {@link LowMemoryException} when the available memory is low.
     */
    THROW_EXCEPTION
}
