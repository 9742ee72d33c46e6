/*
 * Query failure type that hands only a message up to ServerException.
 */
package de.cybenix.semspect.server.neo4japp.exception;

import de.cybenix.semspect.server.core.exception.ServerException;

public class QueryException extends ServerException {
    public QueryException(String message) {
        super(message);
    }
}
