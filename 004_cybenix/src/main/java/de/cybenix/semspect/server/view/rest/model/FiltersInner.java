package de.cybenix.semspect.server.view.rest.model;

/**
 * A filter of a details table: a single-column or a multi-column filter.
 */
public interface FiltersInner {
}
