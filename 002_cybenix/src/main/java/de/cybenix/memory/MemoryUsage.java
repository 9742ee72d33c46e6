package de.cybenix.memory;

/**
 * Class that can remember the state of memory usage at two checkpoints in time.
 */
public class MemoryUsage
{
    /**
     * -1 means not yet recorded. getDelta refuses to compute until both values are set.
     */
    long usageBefore = -1;
    long usageAfter = -1;

    /**
     * Returns the currently used memory.
     */
    public static long usedMemory()
    {
        // The result is in bytes, not MB.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * Call the garbage collector and store the currently used memory in a field.
     *
     */
    public void markBefore()
    {
        // System.gc is only a request, so the reading may still include garbage.
        System.gc();
        usageBefore = usedMemory();
    }

    /**
     * Call the garbage collector and store the currently used memory in a field.
     *
     */
    public void markAfter()
    {
        System.gc();
        usageAfter = usedMemory();
    }

    /**
     * Measure the amount of used memory described as "after - before".
     * Before calling measure, {@link #markBefore()} has to be called once.
     *
     * @return the amount of used bytes of memory between methods
     */
    public long measureDelta()
    {
        // markBefore must be called first, otherwise getDelta throws IllegalStateException.
        markAfter();
        return getDelta();
    }

    public String describeUsage(String what){
        markAfter();
        long delta = getDelta();
        // A collection between the marks can leave after below before, which gives a negative
        // delta.
        if(delta >= 0){
            return what + ": " + delta + " bytes";
        } else {
            return what + ": " + "Could not compute memory consumption.";
        }
    }

    public long getDelta(){
        if(usageAfter == -1 || usageBefore == -1){
            throw new IllegalStateException("Memory usage before and after a given point in time"
                    + " have not correctly been initialized.");
        }
        return usageAfter - usageBefore;
    }
}
