/*
 * Unchecked exception thrown when adding a child would make a tree node its own descendant.
 */
package de.cybenix.utils.common.tree;

public class CycleException extends RuntimeException {
  CycleException() {
    super();
  }
}
