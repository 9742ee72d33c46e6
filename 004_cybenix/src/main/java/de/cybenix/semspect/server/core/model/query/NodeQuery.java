/*
 * Path query whose definitions are the chosen properties that the dossier filter contains, each
 * wrapped as a DossierEntry; ordering and paging come from BaseQuery.
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.graph.Edge;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public class NodeQuery extends BaseQuery implements PathQuery {
  private Edge path;
  private Set<DossierProperty> properties;
  /**
   * Fixed at construction; create, createFrom and the constructor all just store it, and
   * createDefault uses DossierFilter.ACCEPT_ALL.
   */
  private final DossierFilter dossier;

  public NodeQuery(DossierFilter dossier) {
    this.dossier = dossier;
  }

  public static NodeQuery create(DossierFilter dossier) {
    return new NodeQuery(dossier);
  }

  public static NodeQuery createFrom(DossierFilter dossier) {
    return new NodeQuery(dossier);
  }

  public static NodeQuery createDefault() {
    return new NodeQuery(DossierFilter.ACCEPT_ALL);
  }

  protected NodeQuery thisQuery() {
    return this;
  }

  @Override
  public Set<DossierEntry> getDefinitions() {
    // properties must be set first; e.g. properties {a, b} with a filter containing only a give
    // one entry for a, built with true and an empty set.
    return properties.stream()
        .filter(dossier::containsKey)
        .map(property -> new DossierEntry(property, true, Collections.emptySet()))
        .collect(Collectors.toSet());
  }

  @Override
  public Edge getPath() {
    return path;
  }

  public NodeQuery setPath(Edge path) {
    this.path = path;
    return thisQuery();
  }

  public NodeQuery setProperties(Set<DossierProperty> properties) {
    this.properties = properties;
    return thisQuery();
  }

  @Override
  protected BaseQuery self() {
    return thisQuery();
  }
}
