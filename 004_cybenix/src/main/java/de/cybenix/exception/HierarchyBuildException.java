/*
 * Unchecked exception offering no-argument, message-only and message-with-cause constructors, so
 * throwers need no throws clause.
 */
package de.cybenix.exception;

public class HierarchyBuildException extends RuntimeException {

  public HierarchyBuildException() {
    super();
  }

  public HierarchyBuildException(String message) {
    super(message);
  }

  public HierarchyBuildException(String message, Throwable cause) {
    super(message, cause);
  }
}
