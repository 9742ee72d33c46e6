/*
 * Unchecked exception type with no message and no members.
 */
package de.cybenix.semspect.server.neo4japp.database;

public class EmptyResultException extends RuntimeException {

}
