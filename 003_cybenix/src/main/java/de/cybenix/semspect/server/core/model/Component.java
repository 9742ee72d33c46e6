package de.cybenix.semspect.server.core.model;

/**
 * A part of the data model that repositories hold by its id (the target of a hop, a model node).
 */
public interface Component extends Identifiable {
}
