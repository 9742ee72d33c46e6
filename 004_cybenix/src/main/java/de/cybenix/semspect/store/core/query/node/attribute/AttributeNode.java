package de.cybenix.semspect.store.core.query.node.attribute;

import de.cybenix.semspect.store.query.QueryVertex;

/**
 * The target of a restriction edge: what the restricted graph node must satisfy.
 */
public abstract class AttributeNode extends QueryVertex {
}
