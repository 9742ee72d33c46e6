/*
 * Builds the details of one dossier connection. It looks up the definition of the dossier's target
 * relation and gets a counted stream of columns from the injected stream function. It then passes
 * the columns, count, definition and both the property and dossier filters of the dossier to a
 * ServiceFactory builder.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;

import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Stream;

import org.tinylog.Logger;

/**
 * Wrapper for loading the details of a connection
 */
public class ConnectionDetailsActionImpl extends AbstractServiceAction implements ConnectionDetailsAction {

    private final DossierEntry dossier;
    private final DossierViewService definitionProvider;
    private final Function<DossierEntry, ResultSupplier> streamFunction;
    private final ServiceFactory factory;

    ConnectionDetailsActionImpl(
            DossierEntry dossier,
            Labeler labeler,
            ExecutorService executorService,
            DossierViewService definitionProvider,
            Function<DossierEntry, ResultSupplier> streamFunction,
            ServiceFactory factory) {
        // -1 is passed as maxObjects, so isWithinMaxObjects from the base class is true only for
        // negative counts.
        super(labeler, -1L, executorService);

        this.dossier = dossier;
        this.definitionProvider = definitionProvider;
        this.streamFunction = streamFunction;
        this.factory = factory;
    }

    public ConnectionDetailsDTO fetchRelationDetails() {
        Logger.debug("Fetching relation details for {}", dossier);
        Edge edge = dossier.getTargetRelation();
        ResourceDefinitionHolder definition = definitionProvider.getDefinition(edge.getRelation());

        // getResult is called once per fetch, and the columns and the count are both read from
        // that one ObjectCountedStream.
        ObjectCountedStream countedStream = streamFunction.apply(dossier).getResult();
        // try-with-resources closes the column stream after build() returns, so the builder has to
        // read every column it needs inside that call.
        try (Stream<DossierColumn> columns = countedStream.getStream()){
            return factory.createConnectionDetails(columns, countedStream.getCount(), definition, dossier.getPropertyFilter(), dossier.getDossierFilter()).build();
        }
    }

    @Override
    public DataTransferObject execute() {
        return fetchRelationDetails();
    }
}
