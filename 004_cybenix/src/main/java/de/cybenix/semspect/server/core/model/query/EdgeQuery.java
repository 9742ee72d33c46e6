/*
 * Query keyed on an edge node, with its definitions drawn from a dossier spec.
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;

public interface EdgeQuery extends Query2 {
  FilteredNode getEdgeNode();

  DossierSpec<?> getValueSource();
}
