/*
 * Turns a dossier query into a QueryDTO whose query text is the description the LabelProvider
 * produces for it.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery;
import de.cybenix.semspect.server.core.service.labels.LabelProvider;

public class DossierQueryAction implements QueryAction {

    private final DossierQuery dossier;

    private final LabelProvider queryProvider;

    public DossierQueryAction(final DossierQuery dossier, final LabelProvider queryProvider) {
        this.dossier = dossier;
        this.queryProvider = queryProvider;
    }


    /**
     * Each call asks the label provider again, so nothing is cached between calls.
     */
    public QueryDTO buildQueryDTO() {
        return new QueryDTO().setQuery(queryProvider.describe(dossier));
    }

    @Override
    public QueryDTO perform() {
        return buildQueryDTO();
    }
}
