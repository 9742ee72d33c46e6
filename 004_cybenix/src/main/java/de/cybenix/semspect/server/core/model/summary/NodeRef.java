/*
 * Keyed item that points to a graph node.
 */
package de.cybenix.semspect.server.core.model.summary;

import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.graph.Node2;

public interface NodeRef extends Keyed {
  Node2 getNodeRef();
}
