package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Provider;

/**
 * Provider of definition stores.
 */
public interface DefinitionStoreSource extends Provider<DefinitionStore> {
}
