/*
 * Decides which property definitions, and which properties, a dossier lookup keeps; acceptAll is
 * the shared accept-everything instance.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

public interface DefinitionFilter {
    boolean acceptsDefinition(PropertyDefinition definition);

    boolean acceptsProperty(DossierProperty property);

    /**
     * One shared instance for all callers.
     */
    DefinitionFilter acceptAll = new AcceptAllFilter();
}
