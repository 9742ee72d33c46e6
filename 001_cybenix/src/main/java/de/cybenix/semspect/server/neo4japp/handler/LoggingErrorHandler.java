/*
 * Wraps another error handler and logs every throwable it is given as an error.
 */
package de.cybenix.semspect.server.neo4japp.handler;

import de.cybenix.semspect.server.core.action.ErrorHandler;
import de.cybenix.semspect.server.core.b.QueryFailedException;

import java.util.Optional;

import org.tinylog.Logger;

public class LoggingErrorHandler implements ErrorHandler {
    private final ErrorHandler delegate;

    public LoggingErrorHandler(final ErrorHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public Optional<QueryFailedException> handle(final Throwable throwable) {
        // The log call sits in finally, so it runs after the delegate even when the delegate
        // itself throws.
        try {
            return delegate.handle(throwable);
        } finally {
            Logger.error("Error during processing {}", throwable);
        }
    }
}
