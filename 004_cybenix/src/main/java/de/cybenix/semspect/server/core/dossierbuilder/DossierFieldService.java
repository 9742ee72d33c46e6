/*
 * Looks up the dossier values of a single object by its identifier. valuesFor builds a one-node
 * edge query whose fetch strategy selects only that id, runs it through findDossiers and insists
 * on exactly one result. Implementations supply findDossiers, which streams dossiers for any edge
 * query, and buildQuery.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.GraphBuilder;
import de.cybenix.semspect.server.core.model.query.EdgeQuery;
import de.cybenix.semspect.server.core.model.query.EdgeQueryImpl;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.neo4japp.db.NonUniqueResultException;

import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Reads the dossiers of the objects that an edge query selects, and renders such a query as text.
 */
public interface DossierFieldService extends DossierView {
  /**
   * Throws DatabaseElementNotFoundException when no dossier matches and NonUniqueResultException
   * when more than one does.
   */
  default DossierValues valuesFor(Identifier id, DossierSpec<?> spec) {
    // A single node over all categories, restricted to the object-id set holding only id.
    EdgeQueryImpl query = new EdgeQueryImpl()
      .setEdgeNode(new GraphBuilder()
        .addNodeWithMode(ModelFactory.identifierOf("GEN_ID"), Selections.empty(), new FetchStrategy(IdCollection.of(id)), true))
      .setValueSource(spec);
    query.range(0L, 100L);

    // The try-with-resources closes the stream even when either exception is thrown.
    try (Stream<DossierBuilder> stream = findDossiers(query)) {
      Iterator<DossierBuilder> iterator = stream.iterator();
      if (!iterator.hasNext())
        throw new DatabaseElementNotFoundException("id");

      DossierValues entity = iterator.next();
      // Only one more element is read, so a duplicate is detected without consuming the rest of
      // the stream.
      if (iterator.hasNext())
        throw new NonUniqueResultException();

      return entity;
    }
  }

  /**
   * valuesFor closes the stream it gets from here, so implementations may tie resources to it.
   */
  Stream<DossierBuilder> findDossiers(EdgeQuery query);

  String buildQuery(EdgeQuery query);
}
