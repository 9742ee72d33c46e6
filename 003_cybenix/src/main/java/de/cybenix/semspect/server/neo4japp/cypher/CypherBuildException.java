/*
 * Unchecked exception that Query.toCypher throws when a required clause is missing.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public class CypherBuildException extends RuntimeException {

    public CypherBuildException(String message) {
        super(message);
    }
}
