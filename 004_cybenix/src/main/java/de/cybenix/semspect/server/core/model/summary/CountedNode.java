/*
 * Node with a count, sortable by identifier; toSummary wraps it in a builder that can override
 * fields, and getNodeRef is its node.
 */
package de.cybenix.semspect.server.core.model.summary;

import de.cybenix.semspect.server.core.model.Indexed;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;

public interface CountedNode extends NodeRef, Indexed {
  long getCount();

  FilteredNode getNode();

  default CountedNodeBuilder toSummary() {
    return new CountedNodeBuilder(this);
  }

  @Override
  default Node2 getNodeRef() {
    return getNode();
  }
}
