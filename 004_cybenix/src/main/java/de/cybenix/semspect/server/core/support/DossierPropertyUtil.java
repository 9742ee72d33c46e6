/*
 * Picks the sub-property of a multi property with the smallest identifier in the identifiers'
 * natural order, and falls back to DossierProperty.OBJECT_ID when the multi property holds no
 * sub-properties.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;

import java.util.Comparator;

public class DossierPropertyUtil {
    public static DossierProperty findMinProperty(MultiDossierProperty property) {
        return property.getProperties().stream()
            .min(Comparator.comparing(Keyed::getIdentifier))
            .orElse(DossierProperty.OBJECT_ID);
    }
}
