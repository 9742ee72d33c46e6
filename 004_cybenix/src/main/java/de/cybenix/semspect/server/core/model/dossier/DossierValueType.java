/*
 * Nine value-type constants; implementing DataTransferObject lets them be used wherever such
 * objects are expected.
 */
package de.cybenix.semspect.server.core.model.dossier;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum DossierValueType implements DataTransferObject {
    DATETIME, IMAGE, URL, EMAIL, NUMBER, STRING, TEXT, OBJECT, RELATION
}
