/*
 * Dossier field holding ImageDTO values with type IMAGE; raw values pass through
 * Converters.imageConverter() before being stored, while ImageDTO objects can be added directly.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldImageDTO extends AbstractDossierFieldDTO<DossierFieldImageDTO,ImageDTO> {
    public DossierFieldImageDTO() {
        super(Converters.imageConverter(), DossierValueType.IMAGE);
    }

    @Override
    protected DossierFieldImageDTO self() {
        return this;
    }

}
