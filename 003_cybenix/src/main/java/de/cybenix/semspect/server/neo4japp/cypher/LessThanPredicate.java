/*
 * Less-than comparison that renders left < right through BinaryComparison.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public class LessThanPredicate extends BinaryComparison implements Predicate {
  LessThanPredicate(Operand left, Operand right) {
    super(left, right, "<");
  }
}
