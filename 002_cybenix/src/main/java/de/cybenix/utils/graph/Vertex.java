/*
 * Per-vertex bookkeeping for Tarjan's search: the wrapped value plus its visit index, low-link and
 * on-stack flag. Equality and hashing use only the value, so a fresh Vertex can look up its cached
 * twin.
 */
package de.cybenix.utils.graph;

class Vertex<V> {
  final V element;
  /**
   * -1 marks a vertex not yet visited; indices are assigned from 0 upward, so isIndexed relies on
   * -1 never being a real index.
   */
  int index = -1;
  int lowLink = -1;
  boolean onStack = false;

  Vertex(V value) {
    this.element = value;
  }

  public boolean isIndexed() {
    return index != -1;
  }

  public V getElement() {
    return element;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final Vertex<?> vertex = (Vertex<?>) o;

    // Elements must be non-null, since equals and hashCode both call into the element.
    return element.equals(vertex.element);
  }

  @Override
  public int hashCode() {
    return element.hashCode();
  }

  public void init() {
    index = -1;
    lowLink = -1;
    onStack = false;
  }
}
