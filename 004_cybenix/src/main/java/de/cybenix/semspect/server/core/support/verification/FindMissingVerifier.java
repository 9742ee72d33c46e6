package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.support.finder.Finder;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Verifies that an element matching the input exists in a collection.
 * If no element was found, the exception created from the input is thrown.
 *
 * @param <E1> type of element in collection
 * @param <E2> type of the verified input
 */
public class FindMissingVerifier<E1, E2, EX extends SemspectException> implements Verifier<E2, EX> {

    /**
     * The supplier is called on every verify, so the current contents are checked each time.
     */
    final Supplier<Collection<E1>> collectionSupplier;
    final Finder<E1, E2> finder;
    final Function<E2, EX> exceptionFactory;

    public FindMissingVerifier(Supplier<Collection<E1>> collectionSupplier, Finder<E1, E2> finder,
                               Function<E2, EX> exceptionFactory) {
        this.collectionSupplier = collectionSupplier;
        this.finder = finder;
        this.exceptionFactory = exceptionFactory;
    }

    @Override
    public void verify(E2 request) {
        // An empty collection always fails, and so does a finder that never matches.
        if (!finder.findFirst(collectionSupplier.get(), request).isPresent()) {
            // The exception is built from the request only, because nothing was found.
            throw exceptionFactory.apply(request);
        }
    }

}
