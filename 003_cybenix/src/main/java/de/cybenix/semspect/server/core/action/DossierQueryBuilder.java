/*
 * Builds a QueryDTO whose query text is the label provider's description of the dossier; execute
 * returns the same result.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.labels.LabelProvider;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;

public class DossierQueryBuilder implements DossierQueryAction2 {
	private final Dossier dossier;
	private final LabelProvider labelProvider;

	public DossierQueryBuilder(Dossier dossier, LabelProvider labelProvider) {
		this.dossier = dossier;
		this.labelProvider = labelProvider;
	}

	/**
	 * A new DTO is built on every call, so each execution describes the dossier again.
	 */
	public QueryDTO buildQuery() {
		return new QueryDTO().setQuery(labelProvider.describe(dossier));
	}

	@Override
	public DataTransferObject execute() {
		return buildQuery();
	}
}
