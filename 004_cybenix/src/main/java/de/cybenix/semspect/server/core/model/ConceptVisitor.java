package de.cybenix.semspect.server.core.model;

/**
 * Visitor over concepts.
 * @param <T> result type of each visit
 */
public interface ConceptVisitor<T> {

   /**
    * General case; visitCategory and visitNode handle the two subtypes.
    */
   T visitConcept(Concept concept);

   T visitCategory(Category2 category);

   T visitNode(Node2 node);
}
