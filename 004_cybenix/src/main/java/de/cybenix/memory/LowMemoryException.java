/*
 * Unchecked exception whose message carries a megabyte figure given by the caller.
 */
package de.cybenix.memory;

public class LowMemoryException extends RuntimeException {

  public LowMemoryException(long mb) {
    super("Low on memory. Remaining available memory: " + mb + " MB");
  }

}
