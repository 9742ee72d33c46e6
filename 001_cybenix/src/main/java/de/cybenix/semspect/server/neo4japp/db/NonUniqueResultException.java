/*
 * Unchecked exception with a fixed message for a query expected to return one row that returned
 * several.
 */
package de.cybenix.semspect.server.neo4japp.db;

public class NonUniqueResultException extends RuntimeException {
    public NonUniqueResultException() {
        super("Only one result expected. But there where multiple");
    }
}
