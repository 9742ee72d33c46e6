/*
 * Runs a list of input-taking verifiers on one value. Each verifier is wrapped as a no-argument
 * SingleVerifier bound to that value, and the wrappers go to a fresh VerifierChain, which applies
 * the failure mode. Verifiers can be added after construction, and the empty and of factories give
 * the chain its own growable list.
 */
package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class GenericVerifierChain<T> implements Verifier<T, SemspectException> {

    private final List<Verifier<T, ? extends SemspectException>> verifiers;
    private final FailureMode failureMode;

    /**
     * The list is kept as given, not copied, so add works only if that list can grow.
     */
    public GenericVerifierChain(List<Verifier<T, ? extends SemspectException>> verifiers,
                                FailureMode failureMode) {
        this.verifiers = verifiers;
        this.failureMode = failureMode;
    }

    public static <T> GenericVerifierChain<T> empty(FailureMode failureMode) {
        return new GenericVerifierChain<>(new ArrayList<>(), failureMode);
    }

    public static <T, V extends Verifier<T, ? extends SemspectException>>
    GenericVerifierChain<T> of(FailureMode failureMode, List<V> verifiers) {
        // Copies the given list, so add never changes the caller's list and works even when that
        // list is immutable.
        return new GenericVerifierChain<>(new ArrayList<>(verifiers), failureMode);
    }

    @Override
    public void verify(T input) {
        // Each wrapper captures the same input, and the chain runs them in list order.
        List<SingleVerifier<?>> singleVerifiers = verifiers.stream()
                .map(verifier -> (SingleVerifier<?>) () -> verifier.verify(input))
                .collect(Collectors.toList());
        new VerifierChain(singleVerifiers, failureMode).verify();
    }

    /**
     * Changes this chain in place and returns it for chaining.
     */
    public GenericVerifierChain<T> add(Verifier<T, ? extends SemspectException> verifier) {
        this.verifiers.add(verifier);
        return this;
    }

}
