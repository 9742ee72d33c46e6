/*
 * Unchecked exception with no message or cause of its own.
 */
package de.cybenix.semspect.server.neo4japp.db;

public class QueryException extends RuntimeException {
}
