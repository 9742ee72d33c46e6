package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.SemspectException;

/**
 * A verifier which just calls some internal method and throws if
 * some expected check fails.
 * <br>SingleVerifiers can be combined into a {@link VerifierChain}.
 */
public interface SingleVerifier<E extends SemspectException> extends Verifiable {

    /**
     * Takes no input. Only a thrown SemspectException is collected by VerifierChain.
     */
    void verify();
}
