/*
 * Runs no-argument verifiers in list order and handles each SemspectException according to the
 * failure mode: rethrow at once, or collect them all and throw after the loop.
 * GenericVerifierChain builds a new one for each verify call.
 */
package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.InitializationException;
import de.cybenix.semspect.server.core.error.SemspectException;

import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

public class VerifierChain implements SingleVerifier<SemspectException> {

    private final List<SingleVerifier<?>> verifiers;
    private final FailureMode failureMode;

    /**
     * The list is kept as given, so add works only if that list can grow.
     */
    public VerifierChain(List<SingleVerifier<?>> verifiers, FailureMode failureMode) {
        this.verifiers = verifiers;
        this.failureMode = failureMode;
    }

    public static VerifierChain empty(FailureMode failureMode) {
        return new VerifierChain(new ArrayList<>(), failureMode);
    }

    @Override
    public void verify() {
        List<SemspectException> exceptions = new ArrayList<>();
        for (SingleVerifier verifier : verifiers) {
            // Only SemspectException is caught; any other runtime exception escapes at once in
            // either mode.
            try {
                verifier.verify();
            } catch (SemspectException e) {
                // Logged at debug level before either path, so collected failures are also traced.
                Logger.debug("Exception occurred in {}. Exception {}", verifier, e);
                if (failureMode == FailureMode.THROW_ON_FIRST_FAILURE) {
                    throw e;
                } else {
                    exceptions.add(e);
                }
            }
        }
        if (exceptions.isEmpty()) {
            return; // everything was successful
        }
        // A single collected failure is rethrown as itself, so callers see the same type as in
        // throw-first mode; two or more are wrapped together in one InitializationException.
        if (exceptions.size() == 1) {
            throw exceptions.get(0); // only one exception
        }
        // multiple exceptions, throw them together
        throw new InitializationException(exceptions);
    }

    public VerifierChain add(SingleVerifier<? extends SemspectException> v) {
        this.verifiers.add(v);
        return this;
    }
}
