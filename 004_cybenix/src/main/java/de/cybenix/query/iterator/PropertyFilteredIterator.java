/*
 * Keeps one triple read ahead in pending. advance searches the source for the next triple whose
 * predicate is a key of the hierarchy's inverse map, stores its swapped form in pending, and sets
 * pending to null when the source is exhausted. nextCopy copies pending into result before
 * advancing, because the search overwrites pending. Both buffers come from the supplier.
 */
package de.cybenix.query.iterator;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.classhierarchy.ClassHierarchy;

import java.util.function.Supplier;

/**
 * Keeps only triples whose predicate has an inverse and returns them with subject and object swapped.
 */
public class PropertyFilteredIterator<T extends IdTriple> implements SizedTripleIterator {

    private final SizedTripleIterator<T> source;

    private T pending;

    private final T result;

    private final ClassHierarchy propertyHierarchy;

    public PropertyFilteredIterator(ClassHierarchy propertyHierarchy, SizedTripleIterator<T> source, Supplier<T> instances) {
        this.source = source;
        this.pending = instances.get();
        this.result = instances.get();
        this.propertyHierarchy = propertyHierarchy;

        advance();
    }

    @Override
    public boolean hasNext() {
        return pending != null;
    }

    public T nextCopy() {
        result.copyFrom(pending);

        advance();
        return result;
    }

    private void advance() {

        while (source.hasNext()) {
            IdTriple current = source.next();

            // A predicate absent from the map yields -1 and is skipped. The inverse id is only
            // tested, never written, so a kept triple keeps its original predicate.
            final long inversePredicate = this.propertyHierarchy.getInverseMap().getOrDefault(current.getPredicate(), -1L);

            if (inversePredicate != -1) {

                pending.copyFrom(current);
                pending.setSubject(current.getObject());
                pending.setObject(current.getSubject());

                return;
            }
        }

        // Once pending is null, hasNext returns false and the buffer is not created again.
        pending = null;
    }

    @Override
    public long size() {
        return source.size();
    }

    @Override
    public Object next() {
        return nextCopy();
    }
}
