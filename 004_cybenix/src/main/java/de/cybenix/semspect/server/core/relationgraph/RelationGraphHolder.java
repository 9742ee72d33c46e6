package de.cybenix.semspect.server.core.relationgraph;

import de.cybenix.semspect.server.core.component.Provider;

/**
 * Provides access to a {@link RelationGraph} object.
 *
 * @see RelationGraph
 * @see Provider
 */
public interface RelationGraphHolder extends Provider<RelationGraph> {

}
