/*
 * Creates the row stream for a dossier request. It builds a query context from the request, the
 * injected services and the route through DossierQueryContexts.create. It then counts matching
 * rows with that context's query and filter, opens the row stream from the same context, and wraps
 * both in a DossierStream.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.instance.Route;
import de.cybenix.semspect.server.core.model.dossier.request.DossierRequest;
import de.cybenix.semspect.server.core.service.schema.detail.CategoryDetailService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionFinder;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierFieldService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.search.SearchService;

public class DossierStreamActionImpl implements DossierStreamAction {
	private final DossierRequest dossier;

	private final DossierDefinitionFinder definitionFinder;
	private final DossierFieldService dossierFieldService;
	private final CategoryDetailService categoryDetailService;
	private final SearchService searchService;
	private final DossierPresenter dossierPresenter;
	/**
	 * Passed unchanged into the query context.
	 */
	private final Route route;

	DossierStreamActionImpl(final DossierRequest dossier,
																 final DossierDefinitionFinder definitionFinder,
																 final DossierFieldService dossierFieldService,
																 final CategoryDetailService categoryDetailService,
																 final SearchService searchService,
																 final DossierPresenter dossierPresenter,
																 final Route route) {
		this.dossier = dossier;
		this.definitionFinder = definitionFinder;
		this.dossierFieldService = dossierFieldService;
		this.categoryDetailService = categoryDetailService;
		this.searchService = searchService;
		this.dossierPresenter = dossierPresenter;
		this.route = route;
	}

	@Override
	public DossierStream createStream() {
		final var context = DossierQueryContexts.create(
				dossier,
				searchService,
				definitionFinder,
				categoryDetailService,
				dossierPresenter,
				route
		);

		// The count is a separate call made before the stream is opened. It uses the same
		// context's query and filter and becomes the stream result's full count.
		final var rowCount = dossierFieldService.count(context.getQuery(), context.getFilter());

		final var stream = dossierFieldService.stream(context);

		return new DossierStream(stream, rowCount);
	}

	/**
	 * Same body as the interface default: the result is the DossierStream from createStream.
	 */
	@Override
	public Object createResult() {
		return createStream();
	}
}
