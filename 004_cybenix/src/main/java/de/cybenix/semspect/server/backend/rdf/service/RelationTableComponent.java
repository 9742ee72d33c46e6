/*
 * Mutable holder for one sort request: a node role, a property IRI and a sort direction. The
 * direction is fixed at construction, and the with methods set the other two in place and return
 * the same object for chaining.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf.NodeRole;
import de.cybenix.rdf.SortDirection;

import java.util.StringJoiner;

class RelationTableComponent {

	/**
	 * Null until withComponent is called; the relation fallback in findDossiers leaves it null.
	 */
	NodeRole component;

	String property;

	final SortDirection direction;

	RelationTableComponent(SortDirection direction) {
		this.direction = direction;
	}

	public RelationTableComponent withComponent(NodeRole component) {
		this.component = component;
		return this;
	}

	public RelationTableComponent withProperty(String property) {
		this.property = property;
		return this;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", RelationTableComponent.class.getSimpleName() + "[", "]")
				.add("relationTableComponent=" + component).add("property='" + property + "'")
				.add("orderByDirection=" + direction).toString();
	}

}
