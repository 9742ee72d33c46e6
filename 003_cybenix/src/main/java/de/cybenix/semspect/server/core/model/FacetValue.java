package de.cybenix.semspect.server.core.model;

/**
 * The value of a facet that categories are assigned to (e.g. a facet name); ordered against
 * identifiers.
 */
public interface FacetValue extends Comparable<Identifier> {

    String asString();
}
