/*
 * Contract shared by selectable elements. It provides sentinel identifiers, checks for
 * categorization and for top, and dispatch to concept and selection visitors.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.selection.SelectionBase;
import de.cybenix.semspect.server.core.model.selection.SelectionVisitor;
import de.cybenix.utils.cast.Castable;

/**
 * A selectable element that is either a category or a node.
 *
 * @see Element2
 */
public interface Concept
   extends SelectionBase, Element2, Castable
{

   /**
    * Fixed identifier built from the text "semspect::inNoCategory".
    */
   Identifier IN_NO_CATEGORY = ModelFactory.identifierOf("semspect::inNoCategory");

   /**
    * Fixed identifier built from the text "semspect::top".
    */
   Identifier TOP = ModelFactory.identifierOf("semspect::top");

   boolean isCategorized();

   /**
    * Views this concept as a Category2 through Castable.castTo rather than a plain Java cast.
    */
   default Category2 getCategory() {
      return castTo(Category2.class);
   }

   boolean isTop();

   @Override
   Identifier getIdentifier();

   <T> T accept(ConceptVisitor<T> conceptVisitor);

   <T> T accept(SelectionVisitor<T> selectionVisitor);
}
