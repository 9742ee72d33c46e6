package de.cybenix.semspect.server.core.support.verification;

/**
 * Different handlings of multiple verification exceptions
 */
public enum FailureMode {
    /**
     * Stop at the first failure and rethrow it.
     */
    THROW_ON_FIRST_FAILURE,
    /**
     * Run every verifier, then throw the single failure or a combined one.
     */
    COLLECT_EXCEPTIONS
}
