/*
 * Greater-than comparison that renders left > right through BinaryComparison.
 */
package de.cybenix.semspect.server.neo4japp.cypher;

public class GreaterThanPredicate extends BinaryComparison implements Predicate {
  GreaterThanPredicate(Operand left, Operand right) {
    super(left, right, ">");
  }
}
