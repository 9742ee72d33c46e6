/*
 * A set of vertex values forming one component, with equality and hashing by content as in
 * HashSet.
 */
package de.cybenix.utils.graph;

import java.util.Collection;
import java.util.HashSet;

public class Component<V> extends HashSet<V> {
  public Component() {
    super();
  }

  public Component(Collection<? extends V> c) {
    super(c);
  }
}
