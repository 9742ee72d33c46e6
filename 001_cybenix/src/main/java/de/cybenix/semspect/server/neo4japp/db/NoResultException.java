/*
 * Unchecked exception with a fixed message for a query that returned no rows.
 */
package de.cybenix.semspect.server.neo4japp.db;

public class NoResultException extends RuntimeException {
    public NoResultException() {
        super("One result expected but there where none.");
    }
}
