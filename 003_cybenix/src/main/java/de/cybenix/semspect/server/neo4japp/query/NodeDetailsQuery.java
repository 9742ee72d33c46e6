/*
 * Pairs a built query with the map from each result column alias to the property it holds, so rows
 * can be read back.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.neo4japp.clausebuilder.ClauseList;

import java.util.Map;

class NodeDetailsQuery {
    final ClauseList clauses;
    final Map<String, DossierProperty> propertyMap;

    NodeDetailsQuery(ClauseList clauses, Map<String, DossierProperty> propertyMap) {
        this.clauses = clauses;
        this.propertyMap = propertyMap;
    }

    @Override
    public String toString() {
        // Only the clauses are printed.
        return "NodeDetailsQuery{" +
                "clauses=" + clauses +
                '}';
    }
}
