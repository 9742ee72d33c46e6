/*
 * Adds a single-entity lookup on top of the dossier query interface. getSingleDossier wraps one
 * identifier in a query definition, runs it through queryDossiers and insists on exactly one
 * result.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.exception.DatabaseElementNotFoundException;
import de.cybenix.semspect.server.core.exception.NonUniqueResultException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.term.ConceptSetFactory;
import de.cybenix.semspect.server.core.model.dossier.DossierData;
import de.cybenix.semspect.server.core.model.dossier.EntryDossier;
import de.cybenix.semspect.server.core.model.query.DossierExploration;
import de.cybenix.semspect.server.core.model.query.DossierExplorationBuilder;
import de.cybenix.semspect.server.core.model.objectid.ObjectIdSets;
import de.cybenix.semspect.server.core.model.query.DefinitionBuilder;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import lombok.val;

import java.util.stream.Stream;

public interface DossierQuery extends QueryableSource {
  default DossierData getSingleDossier(Identifier id, DossierSpec<?> spec) {
    // A single node under the identifier GEN_ID, covering all concepts and restricted to an object
    // id set that holds only id.
    val entries = new DefinitionBuilder()
      .addNode(ModelFactory.identifierOf("GEN_ID"), ConceptSetFactory.all(), ObjectIdSets.of(new Identifier[]{id}), true);

    // try-with-resources closes the result stream on every exit, including both throws below.
    try (val stream = queryDossiers(new DossierExplorationBuilder()
        .withDefinition(entries)
        .withSpec(spec)
        .withLimits(0L, 100L))
    ) {
      val iterator = stream.iterator();
      // No row raises DatabaseElementNotFoundException and a second row raises
      // NonUniqueResultException. Only the first entry is consumed, and it is cast from
      // EntryDossier to DossierData.
      if (!iterator.hasNext())
        throw new DatabaseElementNotFoundException("id");

      val entity = (DossierData) iterator.next();
      if (iterator.hasNext())
        throw new NonUniqueResultException();

      return entity;
    }
  }
  Stream<EntryDossier> queryDossiers(DossierExploration query);
  String toQueryString(DossierExploration query);
}
