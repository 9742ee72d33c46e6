/*
 * Mutable EdgeQuery whose definitions come straight from the value source's entries, so ordering
 * is checked against that spec.
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;

import java.util.Set;

public class EdgeQueryImpl extends BaseQuery implements EdgeQuery {
  private FilteredNode edgeNode;
  private DossierSpec<?> valueSource;

  public FilteredNode getEdgeNode() {
    return edgeNode;
  }

  public DossierSpec<?> getValueSource() {
    return valueSource;
  }

  public EdgeQueryImpl setEdgeNode(FilteredNode edgeNode) {
    this.edgeNode = edgeNode;
    return this;
  }

  public EdgeQueryImpl setValueSource(DossierSpec<?> valueSource) {
    this.valueSource = valueSource;
    return this;
  }

  @Override
  public Set<DossierEntry> getDefinitions() {
    // valueSource must be set before this runs, including through getOrderBy once an order is set.
    return valueSource.getAllEntries();
  }

  protected EdgeQueryImpl thisQuery() {
    return this;
  }

  @Override
  protected BaseQuery self() {
    // Gives BaseQuery's chaining setters this instance.
    return thisQuery();
  }
}
