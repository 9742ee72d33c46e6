/*
 * Unchecked exception wrapping an underlying cause, with or without a message of its own.
 */
package de.cybenix.exception;

public class HierarchyLoadException extends RuntimeException {

  public HierarchyLoadException(Throwable cause) {
    super(cause);
  }

  public HierarchyLoadException(String message, Throwable cause) {
    super(message, cause);
  }

}
