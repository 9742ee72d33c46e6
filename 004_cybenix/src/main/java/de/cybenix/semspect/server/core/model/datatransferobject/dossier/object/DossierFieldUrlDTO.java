/*
 * Dossier field holding UrlDTO values with type URL; raw values are converted by
 * Converters.urlConverter() before being added to the value list.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.object;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert.Converters;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

public class DossierFieldUrlDTO extends AbstractDossierFieldDTO<DossierFieldUrlDTO,UrlDTO> {
    public DossierFieldUrlDTO() {
        super(Converters.urlConverter(), DossierValueType.URL);
    }

    @Override
    protected DossierFieldUrlDTO self() {
        return this;
    }
}
