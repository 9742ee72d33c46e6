/*
 * Turns an EdgeCollection of statement positions into an EdgeList that also carries each edge's
 * predicate. For each entry it reads the predicate id of the stored path and resolves it to a
 * ValueKey through NodeResolver. When that key is inverse, it flips the stored direction, so the
 * result is given in the predicate's own orientation.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.rdf.PropertyDirection;
import de.cybenix.semspect.store.indices.property.CtcIndices;

public class AdjacencyBuilder {

    private final CtcIndices indices;

    private final CompactDictionary dictionary;

    private final EdgeCollection edges;

    private final NodeResolver nodeResolver;

    public AdjacencyBuilder(ClassHierarchy classHierarchy, CtcIndices statements, EdgeCollection edges) {
        indices = statements;
        dictionary = statements.getDictionary();
        this.edges = edges;
        nodeResolver = new NodeResolver(classHierarchy, dictionary);
    }

    public EdgeList build() {
        int size = edges.size();
        EdgeList data = new EdgeList(size);
        for (int i = 0; i < size; i++) {
            int curIndex = edges.indexAt(i);
            boolean out = edges.isOutgoingAt(i);
            long predicateId = indices.getPathForPosition(curIndex).getPredicate();
            final ValueKey valueKey = nodeResolver.resolve(predicateId);
            boolean pathInverse = valueKey.getKind() == PropertyDirection.INVERSE;
            // XOR of the two flags: an outgoing edge on an inverse predicate (true ^ true) is
            // stored as incoming, and an incoming edge on an inverse predicate (false ^ true)
            // becomes outgoing.
            data.add(dictionary, valueKey, curIndex, out ^ pathInverse);
        }
        return data;
    }

}
