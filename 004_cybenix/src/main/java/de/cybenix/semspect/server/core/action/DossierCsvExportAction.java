/*
 * Exports a dossier query as CSV. A dossier stream source built from the query supplies a stream,
 * a count and a spec. These go, together with the query's dossier filter, into the CSV details
 * built by the service factory, and the details are returned in DTO form.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;

import java.util.function.Function;

public class DossierCsvExportAction implements DossierCsvAction {
    private final PlainDossierQuery dossier;
    private final Function<PlainDossierQuery, DossierStreamSource> dossierFactory;
    private final ServiceFactory serviceFactory;

    public DossierCsvExportAction(PlainDossierQuery dossier,
            Function<PlainDossierQuery, DossierStreamSource> dossierFactory,
            ServiceFactory serviceFactory) {
        this.dossier = dossier;
        this.dossierFactory = dossierFactory;
        this.serviceFactory = serviceFactory;
    }

    /**
     * Each call builds a fresh source through the factory. The stream is passed on unconsumed, and
     * this method does not close it.
     */
    public CSVDTO exportCsv() {
        DossierStream dossierStream = this.dossierFactory.apply(this.dossier).getDossierStream();

        return this.serviceFactory.createCsvDetails(
                dossierStream.getStream(),
                dossierStream.getCount(),
                dossierStream.getConfig(),
                this.dossier.getDossierFilter()
        ).toDto();
    }

    @Override
    public DataTransferObject execute() {
        return exportCsv();
    }
}
