/*
 * Unchecked exception that wraps an underlying cause, optionally adding its own message text.
 */
package de.cybenix.exception;

public class HierarchyStoreException extends RuntimeException {

  public HierarchyStoreException(Throwable cause) {
    super(cause);
  }

  public HierarchyStoreException(String message, Throwable cause) {
    super(message, cause);
  }
}
