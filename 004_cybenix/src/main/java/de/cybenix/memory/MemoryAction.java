package de.cybenix.memory;

/**
 * Reaction of MemoryWatchdog when memory runs low; NONE only logs a warning.
 */
public enum MemoryAction {
  /**
   * Do nothing
   */
  NONE,

  /**
   * Terminates the application
   */
  TERMINATE_APPLICATION,

  /**
   * Throws a {@link LowMemoryException}
   */
  THROW_EXCEPTION
}
