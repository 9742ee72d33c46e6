/*
 * Rewrites ids as triples pass through: hasNext and size go straight to the source, while
 * nextRecord copies each source triple into one shared instance and replaces its predicate, and
 * optionally its object, with the mapped id. Callers must read or copy a result before asking for
 * the next one.
 */
package de.cybenix.query.cursor;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Copies each source triple with its predicate, and with mapObjects also its object, passed
 * through the mapping. The single result instance is overwritten on every call.
 */
public class MappingCursor<T extends IdTriple> implements SizedTripleIterator {

    private final SizedTripleIterator<? extends IdTriple> source;
    private final Function<Long, Long> mapping;
    private final boolean mapObjects;
    private final T result;

    public MappingCursor(SizedTripleIterator<? extends IdTriple> source, Function<Long, Long> mapping,
                         boolean mapObjects, Supplier<T> instances) {
        this.source = source;
        this.mapping = mapping;
        this.mapObjects = mapObjects;
        // The supplier is called once, here, so every nextRecord returns this same object.
        this.result = instances.get();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public T nextRecord() {
        IdTriple current = source.next();
        result.copyFrom(current);
        result.setPredicate(mapping.apply(current.getPredicate()));
        // Without mapObjects the object keeps the source's id.
        if (mapObjects) {
            result.setObject(mapping.apply(current.getObject()));
        }
        return result;
    }

    @Override
    public long size() {
        return source.size();
    }

    @Override
    public Object next() {
        return nextRecord();
    }
}
