/*
 * DossierFilter that admits every descriptor and every property key. It is instantiated once as
 * DossierFilter.ACCEPT_ALL.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

class AcceptAllDossierFilter implements DossierFilter {
    @Override
    public boolean containsDefinition(DossierPropertyDescriptor definition) {
        // The argument is never inspected, so even null is accepted.
        return true;
    }

    @Override
    public boolean containsKey(DossierProperty key) {
        return true;
    }
}
