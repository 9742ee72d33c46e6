/*
 * Date-time field whose values are kept as String through the shared string converter, with its
 * type fixed to DATETIME; self() returns this so setters chain.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.ValueConverters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldDateTimeDTO extends AbstractDossierFieldDTO<DossierFieldDateTimeDTO, String>
{
    public DossierFieldDateTimeDTO()
    {
        super(ValueConverters.string(), DossierValueType.DATETIME);
    }

    @Override protected DossierFieldDateTimeDTO self()
    {
        return this;
    }
}
