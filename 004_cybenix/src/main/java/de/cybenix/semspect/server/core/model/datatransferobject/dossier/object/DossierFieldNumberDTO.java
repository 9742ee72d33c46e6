/*
 * Dossier field typed NUMBER whose values are kept as strings, not numeric types; raw values go
 * through Converters.stringConverter(), unlike the date and string fields.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldNumberDTO extends AbstractDossierFieldDTO<DossierFieldNumberDTO,String> {

    public DossierFieldNumberDTO() {
        super(Converters.stringConverter(), DossierValueType.NUMBER);
    }

    @Override
    protected DossierFieldNumberDTO self() {
        return this;
    }
}
