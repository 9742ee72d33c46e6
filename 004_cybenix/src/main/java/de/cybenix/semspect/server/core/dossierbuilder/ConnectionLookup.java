package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.query.PathQuery;

import java.util.Set;
import java.util.stream.Stream;

/**
 * Allows querying for specific dossier values.
 */
public interface ConnectionLookup extends DossierView {
    /**
     * Returns a Java stream, which can be consumed only once.
     */
    Stream<DossierColumn> findDossiers(PathQuery query);

    /**
     * Counts dossiers.
     * @param edge  which edge dossiers should contain
     * @param dossierProperties property of the dossiers
     * @return count of the dossiers
     */
    Long countDossiers(Edge edge, Set<DossierProperty> dossierProperties);

    /**
     * Describes the query.
     *
     * @param query the query to describe
     * @return a human-readable representation of the query
     */
    String describe(PathQuery query);
}
