/*
 * Walks pairs of property id and node id and hands each out as an EdgeKey whose direction comes
 * from the traversal setting. In OUT or IN traversal each pair is returned once, with that
 * direction. In BIDIRECTIONAL traversal advance keeps the same pair for a second call, first as
 * OUT and then as IN. A single EdgeKey buffer is reused and overwritten by every call.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.semspect.store.exploration.traversal.Direction;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.Pair;

import java.util.Iterator;

public class EdgeIterator implements Iterator {

    private final Iterator<Pair<Integer, Integer>> pairs;

    private final Direction traversal;

    private Pair<Integer, Integer> current;

    private boolean pendingOut = true;

    private final EdgeKey buffer = new EdgeKey();

    public EdgeIterator(Direction traversal, Iterator<Pair<Integer, Integer>> pairs, CtcIndices ctcIndices) {
        this.traversal = traversal;
        this.pairs = pairs;
        // Loads the first pair so that hasNext is correct before any element is read.
        advance();
    }

    @Override
    public boolean hasNext() {
        return current != null;
    }

    public EdgeKey nextEdges() {
        if (traversal.equals(Direction.OUT) || (pendingOut && traversal.equals(Direction.BIDIRECTIONAL))) {
            buffer.setDirection(EdgeDirection.OUT);
        }
        if (traversal.equals(Direction.IN) || (!pendingOut && traversal.equals(Direction.BIDIRECTIONAL))) {
            buffer.setDirection(EdgeDirection.IN);
        }
        buffer.setPropertyId(current.first());
        buffer.setNodeId(current.second());
        advance();
        // Callers must copy the values before the next call, which overwrites the same buffer.
        return buffer;
    }

    /**
     * In bidirectional mode every pair is returned twice, first outgoing and then incoming.
     */
    private void advance() {
        if (current != null && traversal.equals(Direction.BIDIRECTIONAL) && pendingOut) {
            pendingOut = false;
        } else if (pairs.hasNext() == false) {
            current = null;
        } else {
            current = pairs.next();
            pendingOut = true;
        }
    }

    /**
     * Skips up to n steps and returns how many were taken. In bidirectional mode a step is one
     * direction of a pair, so skipping 3 from pairs A, B lands on B's incoming edge.
     */
    public int skip(int n) {
        int i = 0;
        while (i < n && hasNext()) {
            i++;
            advance();
        }
        return i;
    }

    @Override
    public Object next() {
        return nextEdges();
    }

}
