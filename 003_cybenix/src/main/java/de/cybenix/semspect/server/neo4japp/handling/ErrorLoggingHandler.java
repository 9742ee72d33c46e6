/*
 * Decorates another ExceptionMapper: each call is answered by the delegate, and the input
 * throwable is then logged at error level.
 */
package de.cybenix.semspect.server.neo4japp.handling;

import de.cybenix.semspect.server.core.action.ExceptionMapper;
import de.cybenix.semspect.server.core.error.SemspectException;

import java.util.Optional;

import org.tinylog.Logger;

public class ErrorLoggingHandler implements ExceptionMapper {
    private final ExceptionMapper delegate;

    public ErrorLoggingHandler(ExceptionMapper delegate) {
        this.delegate = delegate;
    }

    @Override
    public Optional<SemspectException> toActionException(Throwable input) {
        try {
            return delegate.toActionException(input);
        } finally {
            // The log sits in finally, so the throwable is recorded even when the delegate throws
            // instead of returning.
            Logger.error("Error during processing {}", input);
        }
    }
}
