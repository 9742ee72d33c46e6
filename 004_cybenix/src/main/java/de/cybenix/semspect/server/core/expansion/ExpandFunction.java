/*
 * Maps one element to the elements it stands for under a filter. An excluded element gives nothing
 * and a visible one gives itself. A hidden one gives the expansions of its children, found by
 * passing this function back into flatMap.
 */
package de.cybenix.semspect.server.core.expansion;

import java.util.function.Function;
import java.util.stream.Stream;

import org.tinylog.Logger;

class ExpandFunction<T> implements Function<T, Stream<T>> {
    final Filter<T> filter;
    final Hierarchy<T> hierarchy;

    ExpandFunction(Hierarchy<T> hierarchy, Filter<T> filter) {
        this.hierarchy = hierarchy;
        this.filter = filter;
    }

    public Stream<T> expand(T category) {
        if (filter.isExcluded(category)) {
            Logger.debug("Element {} is skipped. Exclude whole subtree from results", category);
            return Stream.empty();
        } else if (filter.isHidden(category)) {
            Logger.debug("Element {} is hidden. Including subElements in results", category);
            // Example: a hidden A with visible child B and excluded child C yields just B.
            return hierarchy.children(category).stream().flatMap(this);
        }
        Logger.debug("Category {} is visible. Including in expansion menu", category);
        return Stream.of(category);
    }

    @Override
    public Stream<T> apply(T o) {
        return expand(o);
    }
}
