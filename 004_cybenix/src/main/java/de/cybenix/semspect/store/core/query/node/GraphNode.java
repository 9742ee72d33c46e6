package de.cybenix.semspect.store.core.query.node;

import de.cybenix.semspect.store.query.QueryVertex;

/**
 * A resource variable of a query network. Each instance is its own node: identity is equality.
 */
public class GraphNode extends QueryVertex {
}
