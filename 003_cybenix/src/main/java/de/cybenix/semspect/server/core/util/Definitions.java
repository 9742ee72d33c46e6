/*
 * Picks one representative property from a multi-property: the one with the smallest identifier,
 * so the choice does not depend on the order of the properties.
 */
package de.cybenix.semspect.server.core.util;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;

import java.util.Comparator;

public class Definitions {

    public static DossierProperty minimalDefinition(MultiDossierProperty multi) {
        // An empty property collection falls back to DossierProperty.OBJECT_ID.
        return multi.getProperties().stream().min(Comparator.comparing(DossierProperty::getIdentifier)).orElse(DossierProperty.OBJECT_ID);
    }
}
