/*
 * Unchecked exception built only from a message together with an underlying cause.
 */
package de.cybenix.exception;

public class HierarchyException extends RuntimeException {

  public HierarchyException(String message, Throwable cause) {
    super(message, cause);
  }

}
