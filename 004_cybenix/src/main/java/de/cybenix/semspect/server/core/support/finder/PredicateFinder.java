/*
 * Matches elements against a probe by turning both into keys with separate functions and testing
 * each key pair with the predicate. findFirst and findAll share one lazily filtered stream.
 */
package de.cybenix.semspect.server.core.support.finder;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PredicateFinder<E1, E2, T1, T2> implements Finder<E1, E2> {

    private final BiPredicate<T1, T2> predicate;
    private final Function<E1, T1> elementKey;
    private final Function<E2, T2> probeKey;

    PredicateFinder(BiPredicate<T1, T2> predicate, Function<E1, T1> elementKey,
                    Function<E2, T2> probeKey) {
        this.predicate = predicate;
        this.elementKey = elementKey;
        this.probeKey = probeKey;
    }

    @Override
    public Optional<E1> findFirst(Collection<E1> collection, E2 probe) {
        return matchingStream(collection, probe).findFirst();
    }

    @Override
    public List<E1> findAll(Collection<E1> collection, E2 probe) {
        return matchingStream(collection, probe).collect(Collectors.toList());
    }

    private Stream<E1> matchingStream(Collection<E1> collection, E2 probe) {
        // The probe key is computed once per search, not once per element.
        T2 key = probeKey.apply(probe);
        // Element keys are computed as elements are reached, so findFirst stops at the first hit:
        // for [a, B, c], probe b and a case-insensitive predicate, it returns B without checking
        // c.
        return collection.stream()
                .filter(element -> predicate.test(elementKey.apply(element), key));
    }
}
