package de.cybenix.semspect.server.core.service.registry.closure;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * One step of expanding successors under a filter: an excluded node gives nothing, a traversable
 * node is replaced by its own expanded successors, any other node stands for itself.
 */
class ExpansionStep<T> implements Function<T, Stream<T>> {

    private final TransitiveClosure<T> closure;
    private final ClosureFilter<T> filter;

    ExpansionStep(TransitiveClosure<T> closure, ClosureFilter<T> filter) {
        this.closure = closure;
        this.filter = filter;
    }

    @Override
    public Stream<T> apply(T node) {
        if (filter.isExcluded(node)) {
            return Stream.empty();
        }
        if (filter.isTraversable(node)) {
            return closure.expandSuccessors(node, filter).stream();
        }
        return Stream.of(node);
    }
}
