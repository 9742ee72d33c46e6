/*
 * Produces a textual description of a dossier query through the label provider and returns it in a
 * QueryDTO. The query itself is not executed.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.labels.LabelProvider;

public class QueryBuildAction implements DossierQueryAction {
    private final PlainDossierQuery dossier;
    private final LabelProvider labelProvider;

    /**
     * Public, so it can also be created outside this package.
     */
    public QueryBuildAction(PlainDossierQuery dossier,
            LabelProvider labelProvider) {
        this.dossier = dossier;
        this.labelProvider = labelProvider;
    }

    public QueryDTO buildQuery() {
        return new QueryDTO()
                .setQuery(this.labelProvider.describe(this.dossier));
    }

    @Override
    public DataTransferObject execute() {
        return buildQuery();
    }
}
