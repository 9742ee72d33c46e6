/*
 * Immutable holder that groups a set of concepts with a relation, a Direction and an optional
 * count. Instances come only from the static create factory.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Set;

import javax.annotation.Nullable;

public class DirectedRelations {

   /**
    * Stored as passed, with no copy, so later changes to the caller's set show through
    * getConcepts.
    */
   private final Set<Concept> concepts;

   private final TopConcept relation;

   private final Direction direction;

   /**
    * Boxed so that it can be null when no count is known. getCount returns that null as is, so
    * unboxing it throws NullPointerException.
    */
   private final Long count;

   private DirectedRelations(final Set<Concept> concepts, final TopConcept relation, final Direction direction, @Nullable final Long count) {
      this.concepts = concepts;
      this.relation = relation;
      this.direction = direction;
      this.count = count;
   }

   public static DirectedRelations create(final Set<Concept> concepts, final TopConcept relation, final Direction direction, @Nullable final Long count) {
      return new DirectedRelations(concepts, relation, direction, count);
   }

   public Set<Concept> getConcepts() {
      return concepts;
   }

   public TopConcept getRelation() {
      return relation;
   }

   public Direction getDirection() {
      return direction;
   }

   public Long getCount() {
      return count;
   }
}
