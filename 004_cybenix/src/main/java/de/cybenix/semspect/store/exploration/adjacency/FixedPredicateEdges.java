/*
 * Edge collection in which every entry shares one predicate, given at construction; each entry
 * stores only its encoded position and direction. EdgeCollector fills it through add, and
 * predicateAt returns the fixed predicate for any position.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.ints.IntArrayList;

public class FixedPredicateEdges implements EdgeCollection {

    private final int predicate;

    private final IntArrayList encodedEdges;

    public FixedPredicateEdges(int predicate, int capacity) {
        this.predicate = predicate;
        this.encodedEdges = new IntArrayList(capacity);
    }

    public void add(int index, boolean out) {
        encodedEdges.add(EdgeCollection.encode(index, out ? EdgeDirection.OUT : EdgeDirection.IN));
    }

    @Override
    public int predicateAt(int position) {
        return predicate;
    }

    @Override
    public boolean isInverseAt(int position) {
        // Entries here are never reported as inverse.
        return false;
    }

    @Override
    public int encodedAt(int position) {
        return encodedEdges.getInt(position);
    }

    @Override
    public int size() {
        return encodedEdges.size();
    }

}
