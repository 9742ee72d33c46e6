/*
 * Builds one verifier per element of a collection through a factory and runs them together as a
 * CompositeVerifier in collect-exceptions mode.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.validation.CompositeVerifier;
import de.cybenix.semspect.server.core.support.verification.FailureMode;

import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CollectionVerifier<T> implements Verifier {

    private final Collection<T> items;
    private final Function<T, Verifier> verifierFactory;

    public CollectionVerifier(Collection<T> items, Function<T, Verifier> verifierFactory) {
        this.items = items;
        this.verifierFactory = verifierFactory;
    }

    @Override
    public void verify() {
        // The factory is applied afresh on every call, so later changes to the stored collection
        // are seen; an empty collection yields a composite with no members.
        new CompositeVerifier(
                items.stream()
                        .map(verifierFactory)
                        .collect(Collectors.toList()),
                FailureMode.COLLECT_EXCEPTIONS
        ).verify();
    }
}
