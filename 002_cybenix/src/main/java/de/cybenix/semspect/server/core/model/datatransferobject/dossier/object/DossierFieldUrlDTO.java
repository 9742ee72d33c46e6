/*
 * Link field whose values are DossierUrl objects produced by the url converter, with its type
 * fixed to URL; self() returns this for chaining.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.converter.ValueConverters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldUrlDTO extends AbstractDossierFieldDTO<DossierFieldUrlDTO, DossierUrl>
{
    public DossierFieldUrlDTO()
    {
        super(ValueConverters.url(), DossierValueType.URL);
    }

    @Override protected DossierFieldUrlDTO self()
    {
        return this;
    }
}
