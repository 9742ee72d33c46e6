/*
 * Mutable pairing of a property IRI string with a Direction. ExpandTask and Exploration read both
 * parts to decide which end of the edge to search, and toString shows only the IRI.
 */
package de.cybenix.semspect.store.exploration.traversal;

public class DirectedProperty {

	private String iri;
	private Direction direction;

	public DirectedProperty(String iri, Direction direction) {
		this.iri = iri;
		this.direction = direction;
	}

	public String getIri() {
		return iri;
	}

	public void setIri(String iri) {
		this.iri = iri;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	@Override
	public String toString() {
		return iri;
	}

}
