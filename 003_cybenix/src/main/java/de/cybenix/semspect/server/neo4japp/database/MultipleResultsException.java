/*
 * Unchecked exception for a query that was expected to yield one record but yielded several.
 */
package de.cybenix.semspect.server.neo4japp.database;

public class MultipleResultsException extends RuntimeException {

    public MultipleResultsException() {
        super("Only one result expected. But there where multiple");
    }

}
