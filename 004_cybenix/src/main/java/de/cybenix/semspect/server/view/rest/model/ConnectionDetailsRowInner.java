package de.cybenix.semspect.server.view.rest.model;

/**
 * A cell of a connection details row: an object cell or a relation cell.
 */
public interface ConnectionDetailsRowInner {
}
