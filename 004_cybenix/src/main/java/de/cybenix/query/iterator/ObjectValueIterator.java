/*
 * Rewrites each source quad under a fixed predicate value. The fourth field is kept only when the
 * source predicate is the node's own id or its inverse's id; all other quads get a fourth of 0.
 * One result instance from the supplier is reused on every call.
 */
package de.cybenix.query.iterator;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.classhierarchy.PropertyNode;

import java.util.function.Supplier;

public class ObjectValueIterator<T extends OrderedQuad> implements SizedTripleIterator {

    private final SizedTripleIterator<? extends OrderedQuad> source;

    private final long value;

    private final PropertyNode node;

    private final long nodeId;

    /**
     * Stays -1 when the node has no inverse, so only nodeId can then match in nextObject.
     */
    private long optionalNodeId = -1L;

    private final T result;

    private OrderedQuad current;

    public ObjectValueIterator(SizedTripleIterator<? extends OrderedQuad> source, long value,
                               PropertyNode node,
                               Supplier<T> instances) {
        this.source = source;
        this.value = value;
        this.node = node;
        this.nodeId = node.getId();

        node.getInverse().ifPresent(
                (n) -> this.optionalNodeId = n.getId()
        );

        this.result = instances.get();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public T nextObject() {
        current = source.next();
        result.copyFrom(current);
        result.setPredicate(value);

        // With node id 7 and inverse 8, quads with predicate 7 or 8 keep their fourth field, and
        // predicate 9 gets 0. The test reads current, not result, because result's predicate was
        // just replaced by value.
        if (current.getPredicate() == this.nodeId ||
                current.getPredicate() == this.optionalNodeId) {
            // do nothing
        } else {
            result.setFourth(0L);
        }

        return result;
    }

    @Override
    public long size() {
        return source.size();
    }

    @Override
    public Object next() {
        return nextObject();
    }
}
