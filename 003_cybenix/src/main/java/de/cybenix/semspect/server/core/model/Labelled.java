package de.cybenix.semspect.server.core.model;

/**
 * An identifiable element that carries labels; label formatters and indices key their labels by
 * its id.
 */
public interface Labelled extends Identifiable {
}
