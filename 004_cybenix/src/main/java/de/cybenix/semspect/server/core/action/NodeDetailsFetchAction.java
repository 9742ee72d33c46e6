/*
 * Builds node details for a dossier query. The factory turns the query into a dossier stream
 * source. The stream, its count and its spec, plus the query's property and dossier filters, then
 * go to the node details builder from the service factory.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;

import java.util.function.Function;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class NodeDetailsFetchAction implements NodeDetailsAction {
    private final PlainDossierQuery dossier;
    private final Function<PlainDossierQuery, DossierStreamSource> dossierFactory;
    private final ServiceFactory serviceFactory;

    NodeDetailsFetchAction(PlainDossierQuery dossier,
            Function<PlainDossierQuery, DossierStreamSource> dossierFactory,
            ServiceFactory serviceFactory) {
        this.dossier = dossier;
        this.dossierFactory = dossierFactory;
        this.serviceFactory = serviceFactory;
    }

    public NodeDetailsDTO fetchDetails() {
        Logger.debug("Fetching node details for {}", this.dossier);
        // A new source is built through the factory on every call.
        DossierStream dossierStream = this.dossierFactory.apply(this.dossier).getDossierStream();

        // The stream is closed as soon as this block exits, so build() must read everything it
        // needs from it before returning. The count and spec come from the same DossierStream.
        try (Stream<DossierBuilder> stream = dossierStream.getStream()) {
            return this.serviceFactory.createNodeDetails(
                    stream,
                    dossierStream.getCount(),
                    dossierStream.getConfig(),
                    this.dossier.getPropertyFilter(),
                    this.dossier.getDossierFilter()
            ).build();
        }
    }

    @Override
    public DataTransferObject execute() {
        return fetchDetails();
    }
}
