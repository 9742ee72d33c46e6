/*
 * Expands from a source node to a target definition and builds a NodeDTO whose detail depends on
 * how many objects each side holds. expand counts both sides once through the NodeStore, tests
 * each count with withinLimit and picks one of four builders. Every builder asks dtoFactory for a
 * navigator and attaches the target's entry, histograms and expansion options; histograms and
 * options come from running sub-actions built for the target. Only the two paths whose target
 * count passes the limit attach an object list.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.RequestException;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.model.dossier.SpecProperty;
import de.cybenix.semspect.server.core.model.entry.EntryBase;
import de.cybenix.semspect.server.core.model.entry.FixedEntry;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.service.execution.ExecutionContext;
import de.cybenix.semspect.server.core.service.node.NodeStore;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;

import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class ExpandNodeAction extends ActionBase1 implements QueryResultAction {
    private final Node2 sourceNode;
    private final Definition targetNode;
    private final DossierFactory queryFactory;
    private final NodeStore dataAccess;
    /**
     * Builds the DossierFilterAction whose result becomes the expansion options.
     */
    private final Function<Definition, DossierFilterAction> optionsFunction;
    /**
     * Builds the HistogramsAction whose result becomes the histograms.
     */
    private final Function<Definition, HistogramsAction> histogramsFunction;
    private final ServiceFactory dtoFactory;

    ExpandNodeAction(Node2 sourceNode, Definition targetNode, long maxObjects, NodeStore dataAccess, ExecutionContext context, ExecutorService service, DossierFactory queryFactory, Function<Definition, DossierFilterAction> optionsFunction, Function<Definition, HistogramsAction> histogramsFunction, ServiceFactory dtoFactory) {
        super(context, maxObjects, service);
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        this.dataAccess = dataAccess;
        this.queryFactory = queryFactory;
        this.optionsFunction = optionsFunction;
        this.histogramsFunction = histogramsFunction;
        this.dtoFactory = dtoFactory;
    }

    public NodeDTO expand() {
        Logger.debug("Expanding from {} to {}", sourceNode, targetNode);
        long sourceCount = dataAccess.count(sourceNode);
        long targetCount = dataAccess.count(targetNode);
        Logger.debug("SourceCount {} . TargetCount {}", sourceCount, targetCount);
        // Decision table, e.g. counts 10 and 50000 where only 10 passes withinLimit: objects when
        // both pass, predecessors when only the source passes (the example), per-object counts
        // when only the target passes, and a summary when neither does.
        if (withinLimit(sourceCount) && withinLimit(targetCount))
            return expandWithObjects(targetCount);
        if (withinLimit(sourceCount) && !withinLimit(targetCount))
            return expandPredecessors(targetCount);
        if (!withinLimit(sourceCount) && withinLimit(targetCount))
            return expandWithCounts(targetCount);
        return expandSummary(targetCount);
    }

    private NodeDTO expandWithObjects(long targetCount) {
        Logger.debug("sourceCount <= maxObjects + targetCount<= maxObjects Fetching individual objects with their predecessors");
        DossierSpec spec = queryFactory.create(targetNode.getCategory().getId());
        // The DossierSpec of the target's category provides the SpecProperty for the fetch; the
        // result stream is collected into a list before the try-with-resources closes it.
        try (var stream = dataAccess.fetchObjects(targetNode, spec.require(SpecProperty.class, RequestException::new))) {
            var list = stream.collect(Collectors.toList());

            // Uses the targetCount already measured in expand instead of counting again, unlike
            // nodeSupplier.
            var node = new FixedEntry(targetNode, targetNode.getNode(), () -> targetCount);
            var histograms = histogramsSupplier();
            var options = optionsSupplier();
            // createSessionFor gets true here and false in the counts path; its mapped stream
            // becomes the object list.
            var objects = dtoFactory.createSessionFor(true).mapStream(list.stream()).collect(Collectors.toList());
            return dtoFactory.createNavigator()
                    .with(options.get())
                    .with(histograms.get())
                    .with(objects)
                    .with(node);
        }
    }

    private NodeDTO expandPredecessors(long targetCount) {
        Logger.debug("sourceCount <= maxObjects + targetCount> maxObjects Fetching not the individual objects but the predecessors of the node.");
        var node = nodeSupplier();
        var histograms = histogramsSupplier();
        var options = optionsSupplier();
        try (var stream = dataAccess.fetchPredecessors(targetNode)) {
            // Only the predecessors' identifiers are kept, as strings.
            var predecessorKeys = stream.map(Identifier::asString).collect(Collectors.toList());
            return dtoFactory.createNavigator()
                    .with(options.get())
                    .with(histograms.get())
                    .withPredecessors(predecessorKeys)
                    .with(node.get().getCounter().count(targetCount));
        }
    }

    private NodeDTO expandWithCounts(long targetCount) {
        Logger.debug("sourceCount > maxObjects + targetCount<= maxObjects Fetching individual objects with count but not the predecessors");
        var node = nodeSupplier();
        var histograms = histogramsSupplier();
        var options = optionsSupplier();
        DossierSpec spec = queryFactory.create(targetNode.getCategory().getId());
        try (var stream = dataAccess.fetchObjectCounts(targetNode, spec.require(SpecProperty.class, RequestException::new))) {

            // The count stream is mapped directly without an intermediate list and is closed when
            // the try ends.
            var objects = dtoFactory.createSessionFor(false).mapStream(stream).collect(Collectors.toList());

            return dtoFactory.createNavigator()
                    .with(histograms.get())
                    .with(options.get())
                    .with(objects)
                    .with(node.get().getCounter().count(targetCount));
        }
    }

    private NodeDTO expandSummary(long targetCount) {
        Logger.debug("sourceCount > maxObjects + targetCount > Don't fetch individual objects");
        var node = nodeSupplier();
        var histograms = histogramsSupplier();
        var options = optionsSupplier();
        // No store fetch happens here beyond what the suppliers trigger; the DTO carries only
        // histograms, options and the counted entry.
        return dtoFactory.createNavigator()
                .with(histograms.get())
                .with(options.get())
                .with(node.get().getCounter().count(targetCount));
    }

    private Supplier<EntryBase> nodeSupplier() {
        // Wrapped in lazy from the base class; the entry's count lambda calls dataAccess.count
        // rather than reusing the count measured in expand.
        return lazy(() -> new FixedEntry(targetNode, targetNode.getNode(), () -> dataAccess.count(targetNode)));
    }

    private Supplier<HistogramsDTO> histogramsSupplier() {
        // Runs the HistogramsAction for the target and casts its DataTransferObject result; any
        // other DTO type fails with ClassCastException when the supplier is read.
        return lazy(() -> (HistogramsDTO) histogramsFunction.apply(targetNode).execute());
    }

    private Supplier<ExpansionOptionsDTO> optionsSupplier() {
        return lazy(() -> (ExpansionOptionsDTO) optionsFunction.apply(targetNode).execute());
    }

    @Override
    public DataTransferObject execute() {
        return expand();
    }
}
