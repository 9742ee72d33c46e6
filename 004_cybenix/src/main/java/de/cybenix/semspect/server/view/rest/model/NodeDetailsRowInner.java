package de.cybenix.semspect.server.view.rest.model;

/**
 * A cell of a node-details row: an object cell or a value cell.
 */
public interface NodeDetailsRowInner {
}
