/*
 * Lists the two kinds a Facet can have; a new Facet starts as SIMPLE.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.facet;

public enum FacetType {
  SIMPLE,
  SUBTREE
}
