/*
 * An UnsupportedQueryException carrying a reason text for a query that could not run.
 */
package de.cybenix.semspect.server.neo4japp.exception;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;

public class QueryException extends UnsupportedQueryException {

    public QueryException(final String reason) {
        super(reason);
    }
}
