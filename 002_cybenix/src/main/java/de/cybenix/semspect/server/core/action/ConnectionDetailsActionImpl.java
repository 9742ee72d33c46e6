/*
 * Produces connection details for one dossier request. It looks up the dossier definition by the
 * definition id of the request's reference. It then applies the query function to get a
 * DossierStreamAction, and takes its row stream and full count. Rows, count, definition, and the
 * request's paging and options go to the DtoFactory, whose result is converted with
 * toConnectionDetails. The row stream is closed once that call returns, even if it fails.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsDTO;
import de.cybenix.semspect.server.core.model.dossier.EnrichedFacetAttribute;
import de.cybenix.semspect.server.core.model.dossier.request.DossierRequest;
import de.cybenix.semspect.server.core.presentation.DtoFactory;
import de.cybenix.semspect.server.core.service.bookmark.BookmarkService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierDefinitionFinder;

import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class ConnectionDetailsActionImpl extends AsyncAction implements ConnectionDetailsAction {

	private final DossierRequest dossier;

	private final DossierDefinitionFinder definitionFinder;
	/**
	 * Maps the request to the action that produces its rows; it is applied once per
	 * buildConnectionDetails call.
	 */
	private final Function<DossierRequest, DossierStreamAction> queryFunction;
	private final DtoFactory csvWriter;

	ConnectionDetailsActionImpl(final DossierRequest dossier,
															final BookmarkService bookmarkService,
															final ExecutorService executorService,
															final DossierDefinitionFinder definitionFinder,
															final Function<DossierRequest, DossierStreamAction> queryFunction,
															final DtoFactory csvWriter) {
		super(bookmarkService, -1L, executorService);
		this.dossier = dossier;
		this.definitionFinder = definitionFinder;
		this.queryFunction = queryFunction;
		this.csvWriter = csvWriter;
	}

	public ConnectionDetailsDTO buildConnectionDetails() {
		Logger.debug("Fetching relation details for {}", dossier);
		final var ref = dossier.getReference();

		// The definition lookup runs before the query, so a failing lookup stops the call before
		// any stream is created.
		final var dossierDefinition = definitionFinder.find(ref.getDefinitionId());
		final var stream = queryFunction.apply(dossier).createStream();

		// Try-with-resources runs the stream's close handlers on exit, so the factory has to read
		// the rows it needs before it returns.
		try (Stream<EnrichedFacetAttribute> data = stream.getStream()) {
			return csvWriter.createConnectionDetails(data, stream.getFullCount(), dossierDefinition, dossier.getPaging(), dossier.getOptions())
					.toConnectionDetails();
		}
	}

	@Override
	public DataTransferObject getDto() {
		return buildConnectionDetails();
	}

}
