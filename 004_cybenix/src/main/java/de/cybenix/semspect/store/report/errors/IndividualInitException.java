/*
 * Unchecked exception whose message names the individual that failed, keeping the cause.
 */
package de.cybenix.semspect.store.report.errors;

public class IndividualInitException extends RuntimeException {

    public IndividualInitException(String name, Throwable e) {
        super("Could not initialize center from individual: " + name, e);
    }
}
