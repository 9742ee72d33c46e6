package de.cybenix.semspect.server.neo4japp.cypher;

/**
 * Any boolean condition rendered through toCypher: the combinable predicates (AND, OR, NOT,
 * comparisons) and the expression predicates (IN, IS NULL, CONTAINS, quantifiers).
 */
public interface Predicate2 extends RenderableExpression {
}
