/*
 * Marks annotated dossier values; it adds no members of its own.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Annotated;

public interface DossierValueMarker
    extends Annotated {
}
