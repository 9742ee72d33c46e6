package de.cybenix.utils.graph;

/**
 * A graph node holding a generic value.
 *
 * @param <V> The type of the value of the node.
 */
class Node2<V> {
    /**
     * Equality and hash use only the value, which must be non-null.
     */
    final V value;

    // used for storing the values for Tarjan's algorithm
    int index = -1;
    /**
     * -1 marks an unvisited node; isVisited depends on index staying -1 until the search reaches
     * it.
     */
    int lowLink = -1;
    boolean onStack = false;

    Node2(V value) {
        this.value = value;
    }

    public boolean isVisited() {
        return index != -1;
    }

    public V getValue() {
        return value;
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

        Node2 node2 = (Node2) o;

        return value.equals(node2.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Restores the unvisited state so the search can run again.
     */
    public void reset() {
        index = -1;
        lowLink = -1;
        onStack = false;
    }
}
