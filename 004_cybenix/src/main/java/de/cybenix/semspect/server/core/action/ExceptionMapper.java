/*
 * Maps a throwable to an optional SemspectException. As a ComposableFunction, apply delegates to
 * toActionException, so implementers supply only that method.
 */
package de.cybenix.semspect.server.core.action;

import java.util.Optional;

import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.utils.match.ComposableFunction;

public interface ExceptionMapper extends ComposableFunction<Throwable, Optional<SemspectException>> {

    Optional<SemspectException> toActionException(Throwable exception);

    @Override
    default Optional<SemspectException> apply(Throwable throwable) {
        return toActionException(throwable);
    }
}
