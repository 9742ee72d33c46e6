/*
 * Textual field with String values from the string converter. The no-arg constructor fixes the
 * type to STRING, while the other constructor accepts any DossierValueType, so one class can carry
 * several text-like kinds.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.ValueConverters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldStringDTO extends AbstractDossierFieldDTO<DossierFieldStringDTO, String>
{
    public DossierFieldStringDTO()
    {
        this(DossierValueType.STRING);
    }

    public DossierFieldStringDTO(final DossierValueType type)
    {
        super(ValueConverters.string(), type);
    }

    @Override protected DossierFieldStringDTO self()
    {
        return this;
    }
}
