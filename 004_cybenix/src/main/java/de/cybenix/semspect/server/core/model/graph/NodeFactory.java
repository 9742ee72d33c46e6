/*
 * Builds a standalone expanded FilteredNode for one concept, with empty fetch strategy and
 * property filter.
 */
package de.cybenix.semspect.server.core.model.graph;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Collections;

public class NodeFactory {
  public static FilteredNode createNode(Identifier identifier, Concept concept) {
    final Selection selection = Selections.selectionOf(concept);
    // Collections.emptySet() is immutable, so this node has no relations and getRelations streams
    // nothing.
    return new FilteredNodeImpl(identifier, selection, FetchStrategy.EMPTY, PropertyFilter.EMPTY, Collections.emptySet(), true);
  }
}
