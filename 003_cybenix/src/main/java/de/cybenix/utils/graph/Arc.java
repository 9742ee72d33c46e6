/*
 * Directed arc between two nodes of a StronglyConnectedComponents graph; the constructor resolves
 * both endpoint values through the owner's node cache, so arcs with equal endpoint values share
 * Node2 instances.
 */
package de.cybenix.utils.graph;

public class Arc {
    final Node2 from;
    final Node2 to;
    final StronglyConnectedComponents owner;

    public Arc(StronglyConnectedComponents owner, Object from, Object to) {
        this.owner = owner;
        this.from = owner.nodeFor(from);
        this.to = owner.nodeFor(to);
    }

    /**
     * Only the endpoints are compared; the owner is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Arc arc = (Arc) o;

        if (!from.equals(arc.from)) return false;
        return to.equals(arc.to);
    }

    @Override
    public int hashCode() {
        int result = from.hashCode();
        result = 31 * result + to.hashCode();
        return result;
    }

    public Node2 getFrom() {
        return from;
    }

    public Node2 getTo() {
        return to;
    }
}
