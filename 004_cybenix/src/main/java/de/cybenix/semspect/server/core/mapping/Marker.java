package de.cybenix.semspect.server.core.mapping;

/**
 * Marker interface.
 */
public interface Marker {

}
