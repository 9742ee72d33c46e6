/*
 * Membership test for property descriptors and for property keys, with a shared instance that
 * admits everything.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

public interface DossierFilter {

    /**
     * As an interface field this is implicitly static and final, so every user shares one
     * instance.
     */
    DossierFilter ACCEPT_ALL = new AcceptAllDossierFilter();

    boolean containsDefinition(DossierPropertyDescriptor property);

    boolean containsKey(DossierProperty key);
}
