/*
 * Stores edges as two parallel int lists: one holds each edge's predicate as encoded by EdgeCodec,
 * the other its statement position with the top bit set for incoming. AdjacencyBuilder and
 * EdgeListBuilder fill it through add, and readers use the EdgeCollection methods, where the same
 * position indexes both lists.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.rdf.PropertyDirection;

import it.unimi.dsi.fastutil.ints.IntArrayList;

public class EdgeList implements EdgeCollection {

    private final IntArrayList encodedPredicates;

    private final IntArrayList indexes;

    public EdgeList(int capacity) {
        encodedPredicates = new IntArrayList(capacity);
        indexes = new IntArrayList(capacity);
    }

    /**
     * The path must fit below the top bit; a path that already has that bit set would be read back
     * as incoming. The predicate is looked up in the dictionary on every call.
     */
    public void add(CompactDictionary dictionary, ValueKey predicate, int path, boolean out) {
        encodedPredicates.add(EdgeCodec.encodeEdge(dictionary, predicate));
        // the highest bit marks an incoming edge
        if (!out) {
            path |= 0x80000000;
        }
        indexes.add(path);
    }

    @Override
    public int predicateAt(int position) {
        return EdgeCodec.predicateId(encodedPredicates.getInt(position));
    }

    @Override
    public boolean isInverseAt(int position) {
        return EdgeCodec.decodeOrientation(encodedPredicates.getInt(position)).equals(PropertyDirection.INVERSE);
    }

    @Override
    public int encodedAt(int position) {
        return indexes.getInt(position);
    }

    @Override
    public int size() {
        return indexes.size();
    }

}
