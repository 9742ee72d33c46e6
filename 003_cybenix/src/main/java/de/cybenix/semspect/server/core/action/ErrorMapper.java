/*
 * Maps any Throwable to an optional SemspectException; the default apply casts its untyped
 * argument and delegates to map.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.utils.conditional.ChainableFunction;

import java.util.Optional;

public interface ErrorMapper extends ChainableFunction {

    Optional<SemspectException> map(Throwable exception);

    @Override
    default Object apply(Object o) {
        return map((Throwable) o);
    }
}
