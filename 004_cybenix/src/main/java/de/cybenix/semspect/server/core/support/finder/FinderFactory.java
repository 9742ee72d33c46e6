package de.cybenix.semspect.server.core.support.finder;

import java.util.function.BiPredicate;
import java.util.function.Function;

public class FinderFactory {

    public static <E1, E2, T1, T2> Finder<E1, E2> create(
        BiPredicate<T1, T2> predicate, Function<E1, T1> elementKey, Function<E2, T2> probeKey) {
        // The generic types are checked only through this method's signature.
        return new PredicateFinder(predicate, elementKey, probeKey);
    }

    /**
     * Create a finder which directly compares values of type <E1> to values of type <E2>.
     * Types must match.
     */
    public static <E1, E2> Finder<E1, E2> createDirect(BiPredicate<E1, E2> predicate) {
        // Identity keys pass the element and the probe to the predicate unchanged.
        return new PredicateFinder(predicate,
            Function.identity(), Function.identity());
    }

    public static BiPredicate<String, String> caseInsensitiveMatcher() {
        // The element is the receiver. A null probe gives false, and a null element throws
        // NullPointerException.
        return String::equalsIgnoreCase;
    }
}
