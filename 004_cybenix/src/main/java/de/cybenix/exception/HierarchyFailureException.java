/*
 * Unchecked exception built from a message alone or from a message with an underlying cause.
 */
package de.cybenix.exception;

public class HierarchyFailureException extends RuntimeException {

  public HierarchyFailureException(String message) {
    super(message);
  }

  public HierarchyFailureException(String message, Throwable cause) {
    super(message, cause);
  }

}
