/*
 * Checks one object by throwing on failure, and and() chains two validators so the second runs
 * only if the first did not throw.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.SemspectException;

public interface Validator<T, E extends SemspectException> extends Constraint {
    void verify(T object);

    default Validator<T, E> and(Validator<T, ? extends E> next) {
        return (T o) -> {
            verify(o);
            next.verify(o);
        };
    }
}
