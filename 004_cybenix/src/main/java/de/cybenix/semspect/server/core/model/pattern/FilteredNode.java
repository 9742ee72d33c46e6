/*
 * Contract for a pattern node restricted by category, object-id and property filters. Such a node
 * is a group exactly when it has no preceding relation.
 */
package de.cybenix.semspect.server.core.model.pattern;

import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Optional;

public interface FilteredNode extends TreeStatePath {
    Selection getCategoryFilter();

    IdSet getObjectIdFilter();

    PropertyFilter getPropertyFilter();

    @Override
    default boolean isGroup() {
        return !getPrecedingRelation().isPresent();
    }

    /**
     * Empty for a root node; present when a relation leads into this node.
     */
    Optional<Relation> getPrecedingRelation();

    @Override
    <T> T accept(PatternVisitor<T> visitor);
}
