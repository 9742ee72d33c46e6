/*
 * Builds a CSV export for a dossier request. The query function yields a DossierStreamAction,
 * whose rows and full count go to the DtoFactory's CSV export. The export also receives the
 * definition found by the reference's definition id and the request options, and the result is
 * converted with toCsv.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.dossier.request.DossierRequest;
import de.cybenix.semspect.server.core.presentation.DtoFactory;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionFinder;

import java.util.function.Function;

public class DossierCsvActionImpl implements DossierCsvAction {
	private final DossierRequest dossier;

	private final DossierDefinitionFinder definitionFinder;
	private final Function<DossierRequest, DossierStreamAction> queryFunction;
	private final DtoFactory csvWriter;

	DossierCsvActionImpl(final DossierRequest dossier,
											 final DossierDefinitionFinder definitionFinder,
											 final Function<DossierRequest, DossierStreamAction> queryFunction,
											 final DtoFactory csvWriter) {
		this.dossier = dossier;
		this.definitionFinder = definitionFinder;
		this.queryFunction = queryFunction;
		this.csvWriter = csvWriter;
	}

	public CSVDTO buildCsv() {
		// The query runs before the definition lookup, so a query failure surfaces before the
		// lookup is attempted.
		final var stream = queryFunction.apply(dossier).createStream();
		final var dossierDefinition = definitionFinder.find(dossier.getReference().getDefinitionId());

		// Only the request's options are passed here; its paging is not.
		return csvWriter.createCsvExport(
				stream.getStream(),
				stream.getFullCount(),
				dossierDefinition,
				dossier.getOptions()
		).toCsv();
	}

	@Override
	public CSVDTO getDto() {
		return buildCsv();
	}
}
