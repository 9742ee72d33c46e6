/*
 * Maps a failure by rethrowing the given exception unchanged, so map never returns a QueryResult.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.exception.SemspectException;

public class ThrowingResponseMapper implements ResponseMapper {


    @Override
    public QueryResult map(SemspectException exception) {

        throw exception;
    }
}
