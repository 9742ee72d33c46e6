/*
 * Pairs the clauses of a connection query with its alias-to-property map, and finds which alias
 * holds the relation.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;

import java.util.Map;
import java.util.Optional;

class QueryResult {
    final ClauseList clauses;
    final Map<String, DossierProperty> propertyMap;

    QueryResult(ClauseList clauses, Map<String, DossierProperty> propertyMap) {
        this.clauses = clauses;
        this.propertyMap = propertyMap;
    }


    /**
     * Returns the alias of the column holding ConnectionDossierPropertyId.RELATION, or empty when
     * RELATION was not requested.
     */
    public Optional<String> findRelationProperty() {
        // Scans the map for the first entry whose property equals RELATION; toDirection uses that
        // alias to parse each row's relation name and direction.
        return propertyMap.entrySet()
                .stream()
                .filter(entry -> entry.getValue().equals(ConnectionDossierPropertyId.RELATION))
                .map(Map.Entry::getKey)
                .findFirst();
    }
}
