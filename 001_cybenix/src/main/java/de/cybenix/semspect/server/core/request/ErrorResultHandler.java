/*
 * Handles a failed query by rethrowing its exception, so a failure never produces a QueryResult.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.b.QueryFailedException;

public class ErrorResultHandler implements QueryHandler {

    public ErrorResultHandler() {
    }


    @Override
    public QueryResult handleFailure(QueryFailedException exception) {
        throw exception;
    }
}
