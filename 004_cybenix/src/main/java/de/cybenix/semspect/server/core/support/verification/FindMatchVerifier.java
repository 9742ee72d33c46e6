package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.support.finder.Finder;

import java.util.Collection;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Verifies that no element matching the input exists in a collection.
 * If an element was found, the exception created from that element and the input is thrown.
 *
 * @param <E1> type of element in collection
 * @param <E2> type of the verified input
 */
public class FindMatchVerifier<E1, E2, EX extends SemspectException> implements Verifier<E2, EX> {

    final Supplier<Collection<E1>> collectionSupplier;
    final Finder<E1, E2> finder;
    final BiFunction<E1, E2, EX> exceptionFactory;

    public FindMatchVerifier(Supplier<Collection<E1>> collectionSupplier, Finder<E1, E2> finder,
                             BiFunction<E1, E2, EX> exceptionFactory) {
        this.collectionSupplier = collectionSupplier;
        this.finder = finder;
        this.exceptionFactory = exceptionFactory;
    }

    @Override
    public void verify(E2 request) {
        // The exception is built only when a match exists, from the first match in iteration
        // order.
        Optional<EX> optionalConflict = finder.findFirst(collectionSupplier.get(), request)
                .map(element -> exceptionFactory.apply(element, request));
        if (optionalConflict.isPresent()) {
            throw optionalConflict.get();
        }
    }

}
