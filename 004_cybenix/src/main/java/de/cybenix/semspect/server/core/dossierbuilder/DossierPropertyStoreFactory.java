/*
 * Provider of DossierPropertyStore instances; declares no methods of its own.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Provider;

public interface DossierPropertyStoreFactory extends Provider<DossierPropertyStore> {
}
