/*
 * Handles a SemspectException by rethrowing it unchanged, never producing a QueryResult.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.error.SemspectException;

public class ThrowingQueryHandler implements ResultMapper {

    @Override
    public QueryResult map(final SemspectException exception) {
        throw exception;
    }
}
