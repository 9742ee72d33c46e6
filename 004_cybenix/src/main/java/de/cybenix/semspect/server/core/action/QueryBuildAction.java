package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.labels.LabelProvider;

public class QueryBuildAction implements DossierQueryAction {
    private final PlainDossierQuery dossier;
    private final LabelProvider queryBuilder;

    public QueryBuildAction(PlainDossierQuery dossier,
            LabelProvider queryBuilder) {
        this.dossier = dossier;
        this.queryBuilder = queryBuilder;
    }

    /**
     * The query text is whatever the label provider's describe returns for the dossier, wrapped
     * unchanged in a new QueryDTO.
     */
    public QueryDTO buildQuery() {
        return new QueryDTO()
                .setQuery(this.queryBuilder.describe(this.dossier));
    }

    @Override
    public DataTransferObject execute() {
        return buildQuery();
    }
}
