package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;

/**
 * A verifier which takes some input and throws if some expected check fails.
 */
public interface Verifier<T, E extends SemspectException> extends Verifiable {

    void verify(T element);

    /**
     * Combines this verifier with the given one; both are run on the same input, this one first.
     */
    default Verifier<T, E> visitFilteredNode(Verifier<T, ? extends E> subVisitor) {
        // Nothing runs until the result's verify is called. If this verifier throws, subVisitor is
        // skipped.
        return element -> {
            verify(element);
            subVisitor.verify(element);
        };
    }
}
