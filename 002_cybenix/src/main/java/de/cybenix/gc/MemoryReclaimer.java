/*
 * Pushes the JVM to release memory with four rounds, each running finalization and GC while used
 * heap keeps falling.
 */
package de.cybenix.gc;

public class MemoryReclaimer
{
  private static final Runtime runtime = Runtime.getRuntime();
  
  public static void collect()
  {
    for (int i=0; i<4; i++)
    {
      collectUntilStable();
    }
  }
  
  // Repeats collection while the used memory keeps shrinking, at most 500 times
  private static void collectUntilStable()
  {
    long current;
    // Long.MAX_VALUE makes the first comparison pass, so each round collects at least once.
    long previous = Long.MAX_VALUE;
    int i = 0;
    while ((current = usedMemory()) < previous && i < 500)
    {
      runtime.runFinalization();
      runtime.gc();
      Thread.yield();
      previous = current;
      i++;
    }
  }
  
  private static long usedMemory()
  {
    return runtime.totalMemory() - runtime.freeMemory();
  }
}
