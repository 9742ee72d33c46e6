/*
 * Assembles the details table for object rows and returns its result. The static create method
 * wires one DetailsTable from a header builder and a row source that uses NodeDetailsCellBuilder
 * to turn each dossier into cells. It also passes the NodeDetailsDTO constructor, the entry
 * stream, the property count and a NodeDefinitionSource for the columns. build and details both
 * return the table's toDto result.
 */
package de.cybenix.semspect.server.core.dossier.nodecell;

import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.semantics.category.CategoryResolver;
import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.factory.DataTransferObjectFactory;
import de.cybenix.semspect.server.core.factory.ExportContext;
import de.cybenix.semspect.server.core.factory.HitMatcher;
import de.cybenix.semspect.server.core.factory.export.DetailsTable;
import de.cybenix.semspect.server.core.factory.export.HeaderBuilder;
import de.cybenix.semspect.server.core.factory.export.RowSource;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsRowDTO;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.EntryDossier;
import de.cybenix.semspect.server.core.model.spec.DetailsSpec;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;

import java.util.List;
import java.util.stream.Stream;

/**
 * Exports a dossier comprised of categorised graph objects as a details page.
 */
public class NodeDetailsProvider implements DataTransferObjectFactory {

    /** The table source knows how to create the table header and how to compute the values. */
    private final DetailsTable<EntryDossier, NodeDetailsDTO, List<HeaderDTO>,
            List<NodeDetailsRowDTO>> source;

    public NodeDetailsProvider(
            DetailsTable<EntryDossier, NodeDetailsDTO, List<HeaderDTO>,
                    List<NodeDetailsRowDTO>> source) {

        // The table is stored as given; all output is produced from it.
        this.source = source;
    }

    public NodeDetailsDTO details() {
        // Delegates entirely to the table; build() also ends up here.
        return source.toDto();
    }


    public static NodeDetailsProvider create(ExportContext context,
                                             Stream<EntryDossier> entries,
                                             long propertyCount,
                                             DossierSpec<?> nodeTypes,
                                             HitMatcher hitMatcher,
                                             DefinitionFilter filter,
                                             Store connector,
                                             CategoryResolver categoryResolver) {

        // The same nodeTypes feeds both the cell builder and the definition source, so columns and
        // cell labels come from one spec. For the cell builder it must be usable as a DetailsSpec;
        // castOrThrow receives UnexpectedStateException::new for the failing case. The filter and
        // connector reach only the definition source, and the category resolver reaches only the
        // cell builder.
        DetailsTable source = new DetailsTable<>(
                new HeaderBuilder(context),
                new RowSource<>(
                        hitMatcher,
                        new NodeDetailsCellBuilder(
                                nodeTypes.castOrThrow(DetailsSpec.class, UnexpectedStateException::new),
                                categoryResolver),
                        NodeDetailsRowDTO::new),
                NodeDetailsDTO::new,
                entries,
                propertyCount,
                new NodeDefinitionSource(nodeTypes, filter, connector));
        // Wraps the assembled table; nothing runs until details() or build() is called.
        return new NodeDetailsProvider(source);
    }

    @Override
    public DataTransferObject build() {
        // Returns the NodeDetailsDTO typed as the general DataTransferObject that the factory
        // interface requires.
        return details();
    }
}
