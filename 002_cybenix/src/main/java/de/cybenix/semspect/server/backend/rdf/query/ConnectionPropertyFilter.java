/*
 * Narrows SparqlFilterBuilder to connection filters. A property filter produces SPARQL only when
 * its connection id is in the configured set and is VALUE or VALUE_IRI; every other filter yields
 * an empty string. The comparison itself, wrapped in FILTER EXISTS, comes from the inherited
 * comparisonToSparql, which picks its variable from the slots filled by the constructor.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterValue;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Set;

public class ConnectionPropertyFilter extends SparqlFilterBuilder {

    private final Set<ConnectionDossierPropertyId> connectionPropertyIds;

    public ConnectionPropertyFilter(Set<ConnectionDossierPropertyId> connectionPropertyIds,
                                    DossierPresenter propertyMapping,
                                    String iriObjectVariable, String literalIriVariable) {
        // The subject, property and IRI-object slots get the placeholder ?notRequired, while the
        // iriObjectVariable argument fills the literal-object slot. So a VALUE filter on a
        // non-individual property tests that variable, and a VALUE_IRI filter tests
        // literalIriVariable.
        super("?notRequired", propertyMapping, "?notRequired", "?notRequired", iriObjectVariable, literalIriVariable);
        this.connectionPropertyIds = connectionPropertyIds;
    }

    @Override
    public String toPropertyFilter(PropertyFilter propertyFilter) {
        de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition propertyDefinition = propertyFilter.getPropertyDefinition();
        ConnectionDossierPropertyId connectionPropertyId = propertyDefinition.getDefinitionLevel().asConnectionPropertyId();
        if (!connectionPropertyIds.contains(connectionPropertyId)) {
            return "";
        }
        FilterValue filterValue = propertyFilter.getFilterValue();

        if (connectionPropertyId.equals(ConnectionDossierPropertyId.VALUE) || connectionPropertyId.equals(ConnectionDossierPropertyId.VALUE_IRI)) {
            return super.comparisonToSparql(propertyFilter.getPropertyDefinition(), filterValue, true);
        }

        return "";
    }
}
