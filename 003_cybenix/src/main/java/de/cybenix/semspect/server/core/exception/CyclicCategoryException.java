/*
 * Exception that names the categories forming a cycle, both in its message and as a list.
 */
package de.cybenix.semspect.server.core.exception;

import java.util.Collection;
import java.util.List;

/**
 * Custom categories refer to each other in a cycle.
 */
public class CyclicCategoryException extends RuntimeException {

    private final List<?> categories;

    public CyclicCategoryException(Collection<?> categories) {
        super("Cyclic category definitions: " + categories);
        // List.copyOf keeps an unmodifiable snapshot, so later changes to the passed collection do
        // not show here.
        this.categories = List.copyOf(categories);
    }

    public List<?> getCategories() {
        return categories;
    }
}
