/*
 * Pulls a value of type O out of a QueryResult.
 */
package de.cybenix.semspect.server.core.request;

public interface ResultExtractor<O> {
    public O extract(QueryResult r);
}
