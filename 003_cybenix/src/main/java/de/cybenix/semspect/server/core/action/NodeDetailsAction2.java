/*
 * Builds node details for a dossier. The supplied function yields a stream result supplier, and
 * its result's stream, count and spec feed the service factory's dossier CSV builder, together
 * with the dossier's filter and message source.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsDTO;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;

import java.util.function.Function;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class NodeDetailsAction2 implements NodeDetailsAction {
	private final Dossier dossier;
	private final Function<Dossier, StreamResultSupplier> resultFunction;
	private final ServiceFactory exporter;

	NodeDetailsAction2(Dossier dossier,
			Function<Dossier, StreamResultSupplier> resultFunction,
			ServiceFactory exporter) {
		this.dossier = dossier;
		this.resultFunction = resultFunction;
		this.exporter = exporter;
	}

	public NodeDetailsDTO fetchNodeDetails() {
		Logger.debug("Fetching node details for {}", dossier);
		ObjectStreamResult result = resultFunction.apply(dossier).getResult();
		// Try-with-resources closes the stream once build returns or throws. The builder must
		// therefore consume the stream inside build, because anything it reads later would find
		// the stream closed.
		try (Stream stream = result.getStream()) {
			return exporter.createDossierCsv(stream, result.getCount(),
					result.getConfig(), dossier.getFilter(), dossier.getMessageSource())
					.build();
		}
	}

	@Override
	public DataTransferObject execute() {
		return this.fetchNodeDetails();
	}
}
