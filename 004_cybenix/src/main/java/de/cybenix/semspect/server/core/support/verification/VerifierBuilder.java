/*
 * Collects verifier suppliers fluently. On each verify call it gets fresh verifiers from them and
 * runs them on the object in a GenericVerifierChain that stops at the first failure.
 */
package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.utils.collect.builder.Builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class VerifierBuilder<T, SELF extends Builder<GenericVerifierChain<T>, SELF>>
        extends Builder<GenericVerifierChain<T>, SELF> {

    /**
     * Suppliers are stored instead of verifiers, so each verify call uses verifiers built at that
     * moment.
     */
    private final List<Supplier<Verifier<T, ? extends SemspectException>>> verifierSuppliers =
            new ArrayList<>();

    public SELF addVerifier(Supplier<Verifier<T, ? extends SemspectException>> verifierSupplier) {
        verifierSuppliers.add(verifierSupplier);
        // Returns the subclass type through Builder's self(), so the calls can be chained.
        return self();
    }

    public void verify(T object) {
        List<Verifier<T, ? extends SemspectException>> verifiers = verifierSuppliers.stream()
                .map(Supplier::get)
                .collect(Collectors.toList());
        // THROW_ON_FIRST_FAILURE means verifiers after the first failing one never run.
        GenericVerifierChain verifierChain =
                new GenericVerifierChain<T>(verifiers, FailureMode.THROW_ON_FIRST_FAILURE);
        verifierChain.verify(object);
    }
}
