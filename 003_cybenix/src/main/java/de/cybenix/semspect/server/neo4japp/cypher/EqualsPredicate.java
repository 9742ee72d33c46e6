/*
 * Equality comparison that renders left = right through BinaryComparison.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public class EqualsPredicate extends BinaryComparison implements Predicate {

  EqualsPredicate(Operand left, Operand right) {
    super(left, right, "=");
  }
}
