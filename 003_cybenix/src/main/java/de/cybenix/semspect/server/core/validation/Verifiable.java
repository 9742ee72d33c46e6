/*
 * A parameterless check that reports failure by throwing.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.SemspectException;

public interface Verifiable<E extends SemspectException> extends Constraint {
    void verify();
}
