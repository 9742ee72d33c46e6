/*
 * Five value-representation constants, typed as DataTransferObject like the other dossier enums.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum DossierValueRepresentation implements DataTransferObject {
    STACKED, COMMA, LONGTEXT, THUMBNAIL, SLIDER
}
