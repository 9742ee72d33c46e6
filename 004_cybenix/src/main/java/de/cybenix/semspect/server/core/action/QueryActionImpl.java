/*
 * Returns a QueryDTO whose query text is the LabelProvider's description of the given dossier.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.labels.LabelProvider;

/**
 * Wrapper for handling querys
 */
public class QueryActionImpl implements QueryAction {

    private final DossierEntry dossier;
    private final LabelProvider labelProvider;

    public QueryActionImpl(DossierEntry dossier, LabelProvider labelProvider) {
        this.dossier = dossier;
        this.labelProvider = labelProvider;
    }

    public QueryDTO buildQuery() {
        // The description is built afresh on every execute call, so it uses the label provider as
        // it is at that moment.
        return new QueryDTO().setQuery(labelProvider.describe(dossier));
    }


    @Override
    public DataTransferObject execute() {
        return buildQuery();
    }
}
