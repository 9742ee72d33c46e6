package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.ClauseBuilder;

import java.util.Map;
import java.util.Optional;

/**
 * Same shape as NodeDetailsQuery, plus a lookup of the connection column.
 */
class ConnectionQuery {
    /**
     * Clause tree for the query
     */
    final ClauseBuilder clauses;
    /**
     * Mapping of the property variable name to the property definition.
     */
    final Map<String, DossierDefinitionIds> propertyDefinitions;

    ConnectionQuery(final ClauseBuilder clauses, final Map<String, DossierDefinitionIds> propertyDefinitions) {
        this.clauses = clauses;
        this.propertyDefinitions = propertyDefinitions;
    }

    /**
     *
     * @return The variable name of the connection property, if this query has one. Empty otherwise.
     */
    public Optional<String> findConnectionKey() {
        // buildQuery stores each id once, so at most one entry maps to CONNECTION.
        return propertyDefinitions.entrySet().stream()
                .filter(entry -> entry.getValue().equals(ConnectionDossierPropertyId.CONNECTION))
                .map(Map.Entry::getKey)
                .findFirst();
    }
}
