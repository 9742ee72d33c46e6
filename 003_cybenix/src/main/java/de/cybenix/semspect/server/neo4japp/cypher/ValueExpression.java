package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * Denotes expressions that are eligible to be used in all normal Cypher Expressions (e.g. not necessarily a used in a boolean expression in a where clause)
 */
public interface ValueExpression extends Expression2 {

}
