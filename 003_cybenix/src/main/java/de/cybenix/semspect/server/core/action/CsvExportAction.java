/*
 * Exports a dossier's query result as CSV. The supplied function turns the dossier into a stream
 * result supplier, and the result's stream, count and dossier spec go, with the dossier's message
 * source, to the service factory's CSV export builder.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;

import java.util.function.Function;

public class CsvExportAction implements QueryAction2 {

	private final Dossier dossier;
	private final Function<Dossier, StreamResultSupplier> resultFunction;
	private final ServiceFactory exporter;

	public CsvExportAction(Dossier dossier,
			Function<Dossier, StreamResultSupplier> resultFunction,
			ServiceFactory exporter) {
		this.dossier = dossier;
		this.resultFunction = resultFunction;
		this.exporter = exporter;
	}

	/**
	 * Unlike the node details action, this method does not close the stream itself; it only passes
	 * it on.
	 */
	public CSVDTO buildCsv() {
		ObjectStreamResult result = resultFunction.apply(dossier).getResult();
		return exporter
				.createCsvExport(result.getStream(), result.getCount(),
						result.getConfig(), dossier.getMessageSource())
				.build();
	}

	@Override
	public DataTransferObject execute() {
		return buildCsv();
	}
}
