/*
 * Unchecked exception whose message names the category that failed, keeping the cause.
 */
package de.cybenix.semspect.store.report.errors;

public class CategoryInitException extends RuntimeException {

    public CategoryInitException(String name, Throwable e) {
        super("Could not initialize center from category: " + name, e);
    }
}
