/*
 * Takes two heap readings, each computed as total minus free memory, via measureBefore and then
 * measureAfter, and reports their difference in bytes. If enabled, System.gc is requested before
 * each reading.
 */
package de.cybenix.memory;

/**
 * Measures the memory consumption between two arbitrary points in time.
 * Does not(!) use Instrumentation.
 */
public class MemoryMeter2 {

  /**
   * -1 marks a reading not yet taken; difference throws until both readings are set.
   */
  long before = -1L;

  long after = -1L;

  private final boolean forceGc;

  /** Memory Consumption Class */
  public MemoryMeter2() {
    forceGc = false;
  }

  /** Memory Consumption Class */
  public MemoryMeter2(boolean forceGc) {
    this.forceGc = forceGc;
  }

  public static long usedMemory() {
    // Bytes in use in the heap the JVM has reserved, counting garbage that has not yet been
    // collected.
    return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
  }

  public void measureBefore() {
    if (forceGc)
      System.gc();
    this.before = usedMemory();
  }

  public void measureAfter() {
    if (forceGc)
      System.gc();
    this.after = usedMemory();
  }

  /**
   * Each call retakes the after reading but keeps the before reading, so repeated calls measure
   * from the same start.
   */
  public long measure() {
    measureAfter();
    return difference();
  }

  public String describe(String description) {
    measureAfter();
    long difference = difference();
    // A negative difference, meaning memory was freed between the readings, is reported as not
    // computable instead of as a number.
    if (difference >= 0) {
      return description + ": " + difference + " bytes";
    } else {
      return description + ": Could not compute memory consumption.";
    }
  }

  public long measureNonNegative() {
    // Clamps negative results to zero: a before reading of 500 and an after reading of 300 give 0,
    // not -200.
    return Long.max(measure(), 0);
  }

  public long difference() {
    if (this.after != -1L && this.before != -1L) {
      return this.after - this.before;
    } else {
      throw new IllegalStateException(
          "Memory usage before and after a given point in time have not correctly been initialized.");
    }
  }

}
