/*
 * Holds a built node details query: the clause tree to execute and the map from each generated
 * column name to the property it holds.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinitionIds;
import de.cybenix.semspect.server.neo4japp.db.dossierquery.ClauseBuilder;

import java.util.Map;

class NodeDetailsQuery {
    /**
     * Clause tree for the query
     */
    final ClauseBuilder clauses;
    /**
     * Mapping of the property variable name to the property definition.
     */
    final Map<String, DossierDefinitionIds> propertyDefinitions;

    NodeDetailsQuery(final ClauseBuilder clauses, final Map<String, DossierDefinitionIds> propertyDefinitions) {
        this.clauses = clauses;
        this.propertyDefinitions = propertyDefinitions;
    }

    /**
     * Prints only the clauses; the property map is left out.
     */
    @Override
    public String toString() {
        return "NodeDetailsQuery{" +
                "clauses=" + clauses +
                '}';
    }
}
