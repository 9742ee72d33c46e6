package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.exception.ServiceException;

/**
 * Error handler that rethrows the given exception
 */
public class ThrowingErrorHandler implements ErrorHandler {

    @Override
    public QueryResult handle(final ServiceException exception) {
        // Rethrows unchanged, so this handler never returns a result.
        throw exception;
    }
}
