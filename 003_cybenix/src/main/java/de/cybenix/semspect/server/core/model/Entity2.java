package de.cybenix.semspect.server.core.model;

/**
 * An element of the data model (category, relation, property definition) known by its id and
 * ordered by it.
 */
public interface Entity2 extends Identifiable {
}
