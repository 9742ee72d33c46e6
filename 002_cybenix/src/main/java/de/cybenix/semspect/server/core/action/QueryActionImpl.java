/*
 * Builds a query for a dossier request with the QueryBuilder and wraps it in a QueryDTO, which
 * getDto returns.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.QueryDTO;
import de.cybenix.semspect.server.core.model.dossier.request.DossierRequest;
import de.cybenix.semspect.server.core.service.query.QueryBuilder;

public class QueryActionImpl implements QueryAction {
	private final DossierRequest dossier;
	private final QueryBuilder queryBuilder;

	public QueryActionImpl(DossierRequest dossier, QueryBuilder queryBuilder) {
		this.dossier = dossier;
		this.queryBuilder = queryBuilder;
	}

	public QueryDTO buildQuery() {
		// Each call builds the query anew; nothing is kept between calls.
		return new QueryDTO().setQuery(queryBuilder.build(dossier));
	}

	@Override
	public DataTransferObject getDto() {
		return buildQuery();
	}
}
