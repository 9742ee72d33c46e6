/*
 * Dossier field with string values and a caller-chosen type that defaults to STRING, so one class
 * can serve several text-like types.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldStringDTO extends AbstractDossierFieldDTO<DossierFieldStringDTO,String> {

    public DossierFieldStringDTO() {
        this(DossierValueType.STRING);
    }

    /**
     * The type is fixed here; no setter can change it later.
     */
    public DossierFieldStringDTO(DossierValueType type) {
        super(Converters.nullSafeStringConverter(), type);
    }

    @Override
    protected DossierFieldStringDTO self() {
        return this;
    }
}
