package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.objectid.ObjectIdFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.term.Selector;

import java.util.Optional;

/**
 * A node of the tree state that stands for a set of objects: those of the selected categories,
 * narrowed by object ids and property filters, reached over the preceding relation (none for the
 * root).
 */
public interface Group extends TreeNode2 {

    Selector getCategoryFilter();

    ObjectIdFilter getObjectIdFilter();

    PropertyFilter getPropertyFilter();

    Optional<Hop> getPrecedingRelation();
}
