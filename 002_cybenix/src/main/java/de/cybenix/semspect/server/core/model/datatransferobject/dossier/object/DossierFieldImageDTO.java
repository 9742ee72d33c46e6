/*
 * Image field whose values are DossierImage objects produced by the image converter, with its type
 * fixed to IMAGE; self() returns this for chained setters.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.ValueConverters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldImageDTO extends AbstractDossierFieldDTO<DossierFieldImageDTO, DossierImage>
{
    public DossierFieldImageDTO()
    {
        super(ValueConverters.image(), DossierValueType.IMAGE);
    }

    @Override protected DossierFieldImageDTO self()
    {
        return this;
    }
}
