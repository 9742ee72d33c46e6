/*
 * Expands a stream of triples over the hierarchy. For each source triple it looks up the node of
 * the triple's predicate, fetches a set of related ids, and emits one copy of the triple per id
 * with that id as the predicate. Ids come from getRelatedNodes when withAncestors is set and from
 * getRelatedPredicates otherwise; with inverse, subject and object are also swapped. current holds
 * the next triple to hand out and is null when done.
 */
package de.cybenix.query.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

/**
 * Emits each source triple once for every predicate related to its predicate in the hierarchy.
 */
public class ReachabilityIterator<T extends IdTriple> implements SizedTripleIterator {

    private final Iterator<T> source;

    private final ClassHierarchy hierarchy;

    private final boolean inverse;

    private Set<Long> values;
    private Iterator<Long> valueIterator;

    /**
     * Cache key for values: the predicate of the last looked-up triple, so consecutive triples
     * with the same predicate reuse the set.
     */
    private long currentSubject = 0;

    private PropertyNode currentNode;

    private boolean withAncestors = false;
    private final T result;

    private T current;

    private final ClassHierarchyMode givenNodeMode;
    private final PropertyHierarchyMode predicateMode;

    public ReachabilityIterator(@Nonnull Iterator<T> source,
                                @Nonnull ClassHierarchy hierarchy,
                                boolean inverse,
                                Supplier<T> instances) {
        this.source = source;
        this.result = instances.get();
        this.current = instances.get();
        this.hierarchy = hierarchy;
        this.valueIterator = Collections.emptyIterator();
        this.inverse = inverse;

        // These full modes apply, but withAncestors stays false, so only getRelatedPredicates is
        // called.
        this.givenNodeMode = ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES;
        this.predicateMode = PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS;


        advance();
    }

    public ReachabilityIterator(@Nonnull Iterator<T> source,
                                @Nonnull ClassHierarchy hierarchy,
                                boolean inverse,
                                boolean withAncestors,
                                boolean fullMode,
                                Supplier<T> instances) {
        this.source = source;
        this.result = instances.get();
        this.current = instances.get();
        this.hierarchy = hierarchy;
        this.valueIterator = Collections.emptyIterator();
        this.inverse = inverse;
        this.withAncestors = withAncestors;

        // fullMode requests ancestors as well; otherwise only the given node or equivalent
        // predicates are requested.
        if (fullMode) {
            this.givenNodeMode = ClassHierarchyMode.GIVEN_AND_ANCESTOR_NODES;
            this.predicateMode = PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS;

        } else {
            this.givenNodeMode = ClassHierarchyMode.ONLY_GIVEN_NODE;
            this.predicateMode = PropertyHierarchyMode.EQUIVALENT_PREDS;
        }

        advance();
    }

    @Override
    public boolean hasNext() {
        return this.current != null;
    }

    private void advance() {
        // Loops while the id set is used up and input remains; a triple whose related set is empty
        // emits nothing. If predicate 5 relates to {5, 3}, the triple is emitted twice, with
        // predicate 5 and with 3, in set iteration order.
        while (!valueIterator.hasNext() && this.source.hasNext()) {
            final T left = source.next();

            if (left.getPredicate() != currentSubject) {
                currentSubject = left.getPredicate();

                currentNode = this.hierarchy.getAllNodeMap().get(currentSubject);

                if (!inverse) {
                    if (withAncestors) {
                        values = this.hierarchy.getRelatedNodes(currentNode, givenNodeMode, InverseMode.NON_INVERSE);
                    } else {
                        values = this.hierarchy.getRelatedPredicates(currentNode, predicateMode, InverseMode.NON_INVERSE);
                    }
                } else {
                    if (withAncestors) {
                        values = this.hierarchy.getRelatedNodes(currentNode, givenNodeMode, InverseMode.INVERSE);
                    } else {
                        values = this.hierarchy.getRelatedPredicates(currentNode, predicateMode, InverseMode.INVERSE);
                    }
                }
            }

            // A fresh iterator is taken for every source triple, even when values comes from the
            // cache, so each triple gets the full set.
            valueIterator = values.iterator();

            if (valueIterator.hasNext()) {
                current.copyFrom(left);

                if (inverse) {
                    current.setSubject(left.getObject());
                    current.setObject(left.getSubject());
                }
            }
        }

        // When both the ids and the source are exhausted, current becomes null and hasNext turns
        // false.
        if (valueIterator.hasNext()) {
            this.current.setPredicate(valueIterator.next());
        } else {
            this.current = null;
        }
    }

    public T nextCopy() {
        // Copies before advance, since advance overwrites current's predicate or sets current to
        // null.
        result.copyFrom(current);

        advance();

        return result;
    }

    @Override
    public long size() {
        // Returns 0 rather than a count of the triples emitted.
        return 0L;
    }

    @Override
    public Object next() {
        return nextCopy();
    }
}
