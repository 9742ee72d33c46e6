/*
 * A plain holder for a link's values. Every value is fixed at construction except the property
 * filter, which setFilter replaces in place.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

public class LinkImpl implements Link {
	private final TopRelation graph;
	/**
	 * DossierBuilder.link passes its root argument here; Node.children reads this field.
	 */
	private final Node relation;
	/**
	 * When created through DossierBuilder, this is the definition that holds this link in its link
	 * set.
	 */
	private final Definition definition;
	private final Direction direction;
	private final boolean terminal;
	private final boolean optional;
	/**
	 * The only mutable field; a change is seen by every holder of this link.
	 */
	private PropertyFilter filter;

	public LinkImpl(TopRelation graph, Node relation,
			Definition definition, Direction direction, boolean terminal,
			boolean optional, PropertyFilter filter) {
		this.graph = graph;
		this.relation = relation;
		this.definition = definition;
		this.direction = direction;
		this.terminal = terminal;
		this.optional = optional;
		this.filter = filter;
	}

	@Override
	public TopRelation getGraph() {
		return graph;
	}

	@Override
	public Node getRelation() {
		return relation;
	}

	@Override
	public Definition getDefinition() {
		return definition;
	}

	@Override
	public Direction getDirection() {
		return direction;
	}

	@Override
	public boolean isTerminal() {
		return terminal;
	}

	@Override
	public boolean isOptional() {
		return optional;
	}

	@Override
	public PropertyFilter getFilter() {
		return filter;
	}

	@Override
	public void setFilter(PropertyFilter filter) {
		this.filter = filter;
	}
}
