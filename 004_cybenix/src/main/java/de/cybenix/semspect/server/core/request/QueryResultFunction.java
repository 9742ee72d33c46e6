/*
 * Turns a QueryResult into a value of a caller-chosen type O.
 */
package de.cybenix.semspect.server.core.request;

public interface QueryResultFunction<O> {
    O apply(QueryResult result);

}
