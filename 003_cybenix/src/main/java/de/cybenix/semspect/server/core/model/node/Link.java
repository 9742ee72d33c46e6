/*
 * An edge held by a definition that points to a related node within a graph relation. It carries a
 * direction, terminal and optional flags, and a property filter that can be replaced after
 * creation. It can be dispatched to both edge and reference visitors.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public interface Link extends Reference {
	TopRelation getGraph();
	Node getRelation();
	Definition getDefinition();
	Direction getDirection();
	/**
	 * Both accept overloads call visit with this link on the given visitor type.
	 */
	default <T> T accept(EdgeVisitor<T> visitor) {return visitor.visit(this);}

	@Override
	default <T> T accept(ReferenceVisitor<T> visitor) {return visitor.visit(this);}

	boolean isTerminal();
	boolean isOptional();

	PropertyFilter getFilter();

	void setFilter(PropertyFilter filter);
}
