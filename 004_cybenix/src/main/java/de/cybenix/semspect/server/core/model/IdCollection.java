/*
 * Holds one or more identifiers in a set and builds such sets from a name, a single id, a
 * collection or a stream collector. The factories reject empty input, and single() returns the
 * lone member only when there is exactly one.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.error.MultipleIdsNotSupportedError;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Stream;

public class IdCollection implements IdSet {
    private final Set<Identifier> ids;

    /**
     * Package-private; keeps the given set itself rather than copying it, so the factories decide
     * which set backs the instance.
     */
    IdCollection(Set<Identifier> ids) {
        this.ids = ids;
    }

    public static IdCollection ofString(String name) {
        return of(ModelFactory.identifierOf(name));
    }

    public static IdCollection of(Identifier id) {
        return new IdCollection(Collections.singleton(id));
    }

    public static IdCollection fromCollection(Collection<Identifier> ids) {
        if (ids.isEmpty()) throw new ServerError("Empty ids not allowed.");
        // A single element is wrapped in a singleton set, so a list [a] becomes {a} without going
        // through CollectionUtils.copyToSet.
        if (ids.size() == 1) return of(ids.iterator().next());
        return new IdCollection(CollectionUtils.copyToSet(ids));
    }

    /**
     * Gathers stream elements into a HashSet and passes it to fromCollection at the end. An empty
     * stream therefore throws a ServerError, and duplicates collapse before the size check: a
     * stream a, a, b gives a two-id collection.
     */
    public static Collector<Identifier, ?, IdSet> collector() {
        return Collector.of(
                HashSet<Identifier>::new,
                Set<Identifier>::add,
                (left, right) -> {
                    // Combining partial results from a parallel stream mutates and returns the
                    // left set.
                    left.addAll(right);
                    return left;
                },
                IdCollection::fromCollection
        );
    }

    @Override
    public Identifier single() {
        // The size check comes first, so two or more ids raise MultipleIdsNotSupportedError. The
        // empty check only matters for a set passed straight to the constructor, because every
        // factory rejects empty input.
        if (ids.size() > 1) throw new MultipleIdsNotSupportedError();
        if (ids.isEmpty()) throw new ServerError("Empty ids not allowed.");
        return ids.iterator().next();
    }

    @Override
    public Stream<Identifier> stream() {
        return ids.stream();
    }
}
