/*
 * Exports a dossier as CSV. It gets a counted column stream from the injected function and looks
 * up the definition of the dossier's target relation. The ServiceFactory then builds CSV details
 * from the stream, count, definition and dossier filter, and these are turned into a CSVDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;

import java.util.function.Function;

/**
 * Wrapper for exporting a dossier as CSV
 */
public class CsvExportActionImpl implements CsvExportAction {

    private final DossierEntry dossier;
    private final DossierViewService definitionProvider;
    private final Function<DossierEntry, ResultSupplier> streamFunction;
    private final ServiceFactory csvFactory;

    CsvExportActionImpl(
            DossierEntry dossier,
            DossierViewService definitionProvider,
            Function<DossierEntry, ResultSupplier> streamFunction,
            ServiceFactory csvFactory
    ) {
        this.dossier = dossier;
        this.definitionProvider = definitionProvider;
        this.streamFunction = streamFunction;
        this.csvFactory = csvFactory;
    }

    public CSVDTO toCsv() {
        // Unlike the connection details action, this action does not close the stream. The stream
        // goes on into the CSV details still open. Only the dossier filter is passed here, not the
        // property filter.
        ObjectCountedStream countedStream = streamFunction.apply(dossier).getResult();
        ResourceDefinitionHolder definition = definitionProvider.getDefinition(dossier.getTargetRelation().getRelation());
        return csvFactory.createCsvDetails(countedStream.getStream(), countedStream.getCount(), definition, dossier.getDossierFilter()).toDto();
    }


    @Override
    public DataTransferObject execute() {
        return toCsv();
    }
}
