/*
 * Unchecked exception carrying only a caller-supplied message, so throwers need not declare it.
 */
package de.cybenix.utils.serialization.exception;

public class NoMatchingGetterFound extends RuntimeException {

  public NoMatchingGetterFound(String s) {
    super(s);
  }

}
