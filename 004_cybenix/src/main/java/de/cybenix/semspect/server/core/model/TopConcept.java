/*
 * Element whose identifier can mark the top relation. It is detected by comparing string forms
 * with TOP_RELATION.
 */
package de.cybenix.semspect.server.core.model;

public interface TopConcept extends Element2 {

   Identifier TOP_RELATION = ModelFactory.identifierOf("TOP_RELATION");

   default boolean isTopRelation() {
      return matchesTop(getIdentifier().asString());
   }

   /**
    * A null topId returns false, since equals is called on the constant's string.
    */
   static boolean matchesTop(final String topId) {
      return TOP_RELATION.asString().equals(topId);
   }
}
