package de.cybenix.memory;

/**
 * This exception is thrown when a {@link MemoryWatchdog} checks that the
 * available memory has sunk under a certain threshold and the provision was set
 * to {@link LowMemoryAction#THROW_EXCEPTION}.
 * */
public class LowMemoryException extends RuntimeException
{
    public LowMemoryException(long remainingMemory)
    {
        // remainingMemory is in MB. The exception is unchecked, so a timer task can throw it
        // without declaring it.
        super("Low on memory. Remaining available memory: " + remainingMemory + " MB");
    }
}
