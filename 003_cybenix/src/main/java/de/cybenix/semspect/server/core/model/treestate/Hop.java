/*
 * Read-only view of one step from a tree element to a target component, with its relation kind,
 * direction, filter and transitivity, dispatched to an ElementVisitor through accept.
 */
package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Component;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.node.Link;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public interface Hop {
	TreeNode2 getElement();

	Component getTarget();

	Link getDescriptor();

	TopRelation getKind();

	Direction getDirection();

	PropertyFilter getFilter();

	boolean isTransitive();

	<T> T accept(ElementVisitor<T> visitor);
}
