/*
 * Filter that accepts every property definition and every property, so callers can pass it
 * wherever a DefinitionFilter is required.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

/**
 * Shared through DefinitionFilter.acceptAll.
 */
class AcceptAllFilter implements DefinitionFilter {

    AcceptAllFilter() {
    }

    @Override
    public boolean acceptsDefinition(PropertyDefinition definition) {
        return true;
    }

    @Override
    public boolean acceptsProperty(DossierProperty property) {
        return true;
    }
}
