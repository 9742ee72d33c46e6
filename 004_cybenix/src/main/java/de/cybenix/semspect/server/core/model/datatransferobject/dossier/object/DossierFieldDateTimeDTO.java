/*
 * Dossier field typed DATETIME whose values are kept as strings; raw values pass through
 * Converters.nullSafeStringConverter() before being stored.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldDateTimeDTO extends AbstractDossierFieldDTO<DossierFieldDateTimeDTO,String> {
    public DossierFieldDateTimeDTO() {
        super(Converters.nullSafeStringConverter(), DossierValueType.DATETIME);
    }

    @Override
    protected DossierFieldDateTimeDTO self() {
        return this;
    }
}
