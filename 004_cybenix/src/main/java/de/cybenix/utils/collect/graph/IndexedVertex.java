/*
 * Wraps a value with per-traversal bookkeeping (an index, a low link and an on-stack flag), where
 * -1 means not yet visited and init restores that state.
 */
package de.cybenix.utils.collect.graph;

class IndexedVertex<V> {
  final V value;
  int index = -1;
  int lowLink = -1;
  boolean onStack = false;

  IndexedVertex(V value) {
    this.value = value;
  }

  public boolean isIndexed() { return index != -1; }

  public V getValue() { return value; }

  public int getIndex() { return index; }

  public void setIndex(int index) { this.index = index; }

  /**
   * Equality and hash use only the wrapped value, so changing the bookkeeping never moves a vertex
   * within a hash set.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }
    IndexedVertex<?> that = (IndexedVertex<?>) o;
    return value.equals(that.value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  public void init() {
    index = -1;
    lowLink = -1;
    onStack = false;
  }
}
