/*
 * Numeric field whose values are stored as BigDecimal through the number converter, with its type
 * fixed to NUMBER; self() returns this so setters chain.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.ValueConverters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import java.math.BigDecimal;

public class DossierFieldNumberDTO extends AbstractDossierFieldDTO<DossierFieldNumberDTO, BigDecimal>
{

    public DossierFieldNumberDTO()
    {
        super(ValueConverters.number(), DossierValueType.NUMBER);
    }


    @Override protected DossierFieldNumberDTO self()
    {
        return this;
    }
}
