package de.cybenix.semspect.server.neo4japp.database;

/**
 * Thrown by ResultHelper.singleRecord when the result has no record.
 */
public class NoResultException extends RuntimeException {

    public NoResultException() {
        super("One result expected but there where none.");
    }

}
