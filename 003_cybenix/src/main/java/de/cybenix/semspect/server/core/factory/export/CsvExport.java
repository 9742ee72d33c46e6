/*
 * Turns a stream of dossier values into a CSV data transfer object by assembling an Exporter from
 * a CSV format, a row source and a definition source. Two entry points prepare the pieces:
 * fromDossiers for EntryDossier values with node-detail cells, and fromDefinitions for
 * DossierDirection values with relation cells. Both end in fromRows, which builds the exporter and
 * wraps it. The export itself runs only when getDto or getDataTransferObject is called.
 */
package de.cybenix.semspect.server.core.factory.export;

import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.dossier.cache.GraphDefinitionStore;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.semspect.server.core.factory.DataTransferObjectFactory;
import de.cybenix.semspect.server.core.factory.DefinitionRowSource;
import de.cybenix.semspect.server.core.exception.ExportException;
import de.cybenix.semspect.server.core.dossier.connectioncell.ConnectionDefinitionSource;
import de.cybenix.semspect.server.core.dossier.connectioncell.RelationCellBuilder;
import de.cybenix.semspect.server.core.dossier.nodecell.NodeDefinitionSource;
import de.cybenix.semspect.server.core.dossier.nodecell.NodeDetailsCellBuilder;
import de.cybenix.semspect.server.core.logic.resolve.CategoryResolver;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.DossierData;
import de.cybenix.semspect.server.core.model.dossier.DossierDirection;
import de.cybenix.semspect.server.core.model.dossier.EntryDossier;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.SingleValue;

import java.util.List;
import java.util.stream.Stream;

public class CsvExport<T extends DossierData>  implements DataTransferObjectFactory {

    /**
     * Its type arguments bind the exporter to CSVDTO output, with List<String> and
     * Stream<List<String>> for its remaining parameters; T is the dossier type being exported.
     */
    private final Exporter<T, CSVDTO, List<String>, Stream<List<String>>> source;

    public CsvExport(Exporter<T, CSVDTO, List<String>, Stream<List<String>>> exporter) {
        this.source = exporter;
    }


    /**
     * Delegates to the exporter's export on every call; nothing is cached in this class.
     */
    public CSVDTO getDto() {
        return source.export();
    }



    //Assembles data for a CSV export from rows and a definition source
    public static <DOSSIERVALUES extends DossierData, ROW extends AbstractCellWithHitDTO<?>> CsvExport<DOSSIERVALUES> fromRows(
                                                                                              DefinitionRowSource definitionRows,
                                                                                              Stream<DOSSIERVALUES> stream, long limit,
                                                                             RowSource<DOSSIERVALUES, ROW> rowSource,
                                                                                   DefinitionSource definitionSource) {
        // The CSV format takes its columns from the definition row source, CSVDTO::new is handed
        // over as the way to build the result, and stream and limit pass through unchanged.
        Exporter<DOSSIERVALUES, CSVDTO, List<String>, Stream<List<String>>> sink =
                new Exporter<>(new CsvFormat(new DefinitionColumns(definitionRows)), rowSource, CSVDTO::new, stream, limit, definitionSource);
        return new CsvExport<>(sink);
    }
    //Assembles data for the export of an EntryDossier
    public static CsvExport<EntryDossier> fromDossiers(
            DefinitionRowSource rows,
            Stream<EntryDossier> stream,
            long limit,
            DossierSpec<?> spec,
            DefinitionFilter definitionFilter,
            Store store,
            CategoryResolver resolver) {

        // The spec must be castable to SingleValue; castOrThrow is handed ExportException::new as
        // the error to use when the cast fails, and this happens before any other part of the
        // export is built.
        NodeDetailsCellBuilder nodeDetailsCellBuilder =
                new NodeDetailsCellBuilder(spec.castOrThrow(SingleValue.class, ExportException::new), resolver);

        // Node definitions come from the full spec rather than the cast value, restricted by the
        // definition filter and read from the dossier store.
        NodeDefinitionSource nodeDefinitionSource =
                new NodeDefinitionSource(spec, definitionFilter, store);

        // Wraps the node-detail cell builder as the row source passed to fromRows.
        RowSource rowSource =
                new RowSource(nodeDetailsCellBuilder);

        return fromRows(rows, stream, limit, rowSource, nodeDefinitionSource);
    }
    //Assembles data for the export of a DossierDirection
    public static CsvExport<DossierDirection> fromDefinitions(
            DefinitionRowSource rows,
            Stream<DossierDirection> stream,
            long limit,
            DossierDefinition definition,
            DefinitionFilter definitionFilter,
            GraphDefinitionStore definitionStore,
            RelationGraph relationGraph,
            BoundMessages messageSource) {

        // Relation cells need the relation graph and bound messages, while the connection
        // definition source reads the graph definition store under the given definition and
        // filter.
        RelationCellBuilder cellBuilder =  new RelationCellBuilder(relationGraph, messageSource);
        ConnectionDefinitionSource definitionSource = new ConnectionDefinitionSource(definition, definitionFilter, definitionStore);
        RowSource rowSource = new RowSource(cellBuilder);
        return fromRows(rows, stream, limit, rowSource, definitionSource);
    }

    /**
     * Satisfies DataTransferObjectFactory by delegating to getDto, so each call runs the export
     * again.
     */
    @Override
    public DataTransferObject getDataTransferObject() {
        return getDto();
    }
}
