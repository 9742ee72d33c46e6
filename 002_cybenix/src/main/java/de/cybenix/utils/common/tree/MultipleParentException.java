/*
 * Unchecked exception raised when a node that already has a parent is given another.
 */
package de.cybenix.utils.common.tree;

public class MultipleParentException extends RuntimeException {
  MultipleParentException() {
    super();
  }
}
