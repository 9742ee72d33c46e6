package de.cybenix.semspect.server.view.rest.model;

/**
 * A header of the connection details table: an object header or a value header.
 */
public interface ConnectionDetailsDTOHeadersInner {
}
