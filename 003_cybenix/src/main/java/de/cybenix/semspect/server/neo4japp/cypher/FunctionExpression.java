/*
 * Marker subtype grouping the function-call expressions; it adds no members.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public interface FunctionExpression extends Expression2 {
}
