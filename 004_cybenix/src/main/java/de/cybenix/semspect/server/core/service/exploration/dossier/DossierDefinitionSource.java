package de.cybenix.semspect.server.core.service.exploration.dossier;

import de.cybenix.semspect.server.core.component.Provider;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;

/**
 * Provides the dossier view service that a back end builds from its property index.
 */
public interface DossierDefinitionSource extends Provider<DossierViewService> {
}
