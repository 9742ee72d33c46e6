/*
 * Expands an exploration from a source node to a filtered target node and returns the target as a
 * NodeDTO. expand counts entries on both sides, checks each count against the inherited max-object
 * limit, and picks one of four strategies: full objects with edges, predecessor link ids only,
 * objects without predecessors, or counts alone. Histograms, expansion options and, in most
 * branches, a summary node come from suppliers returned by the inherited submitTask helper. The
 * node mapper from the service factory assembles each result.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.views.ViewFactory;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.model.summary.CountedNode;
import de.cybenix.semspect.server.core.model.summary.LazyCountedNode;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class ExpansionAction
        extends AbstractServiceAction
        implements NodeExpansionAction {

    /**
     * Used only for its entry count in expand; every query and result is built from
     * expansionTarget.
     */
    private final Node2 expansionSource;
    private final FilteredNode expansionTarget;
    private final ViewFactory viewFactory;
    private final ModelQuery modelQuery;
    /**
     * Builds the options action for the target. Its DataTransferObject result is cast to
     * ExpansionOptionsDTO in optionsSupplier.
     */
    private final Function<FilteredNode, ExpansionOptionsAction> optionsFactory;
    private final Function<FilteredNode, HistogramsAction> histogramsFactory;
    private final ServiceFactory serviceFactory;

    /**
     * maxCount and executor go to the superclass, whose isWithinMaxObjects and submitTask this
     * class relies on.
     */
    ExpansionAction(Node2 expansionSource, FilteredNode expansionTarget, long maxCount, ModelQuery modelQuery, Labeler labeler, ExecutorService executor, ViewFactory viewFactory, Function<FilteredNode, ExpansionOptionsAction> optionsFactory, Function<FilteredNode, HistogramsAction> histogramsFactory, ServiceFactory serviceFactory) {
        super(labeler, maxCount, executor);
        this.expansionSource = expansionSource;
        this.expansionTarget = expansionTarget;
        this.modelQuery = modelQuery;
        this.viewFactory = viewFactory;
        this.optionsFactory = optionsFactory;
        this.histogramsFactory = histogramsFactory;
        this.serviceFactory = serviceFactory;
    }

    public NodeDTO expand() {

        Logger.debug("Expanding from {} to {}", expansionSource, expansionTarget);
        // Both counts are needed up front because the branch choice depends on each of them.
        long sourceCount = modelQuery.countEntries(expansionSource);
        long targetCount = modelQuery.countEntries(expansionTarget);

        Logger.debug("SourceCount {} . TargetCount {}", sourceCount, targetCount);


        // Example: with a limit of 1000, a source of 200 and a target of 5000 take the
        // predecessors branch. If both are within the limit but the target has no forward edge,
        // the counts-only branch runs instead of full objects.
        if (this.isWithinMaxObjects(sourceCount) && isWithinMaxObjects(targetCount)) {
            //IF sourceCount <= maxCount AND targetCount <= maxCount; a root has no predecessors to fetch
            return expansionTarget.findFirstForwardEdge().isPresent() ? expandWithIndividualObjects(targetCount) : expandWithCountsOnly(targetCount);

        } else if (this.isWithinMaxObjects(sourceCount) && !isWithinMaxObjects(targetCount)) {
            //IF sourceCount <= maxCount AND targetCount > maxCount
            return expandWithPredecessors(targetCount);
        } else if (!this.isWithinMaxObjects(sourceCount) && isWithinMaxObjects(targetCount)) {
            //IF sourceCount > maxCount AND targetCount <= maxCount
            return expandWithCountsOnly(targetCount);
        } else {
            //IF sourceCount > maxCount AND targetCount > maxCount
            return expandWithCountsSummary(targetCount);
        }

    }

    /**
     * Requires a SingleSpec view for the target's node type, otherwise orThrow raises a
     * ServerError. Edges are read in full, converted with the converter flag set to true, and
     * attached together with histograms and options.
     */
    private NodeDTO expandWithIndividualObjects(long targetCount) {
        Logger.debug("sourceCount <= maxObjects + targetCount<= maxObjects " +
                "Fetching individual objects with their predecessors");

        DossierSpec<?> dossierSpec = viewFactory.createView(expansionTarget.getNodeType());


        try (var stream = modelQuery.streamEdges(expansionTarget, dossierSpec.orThrow(SingleSpec.class, ServerError::new))) {

            // Materialized inside the try, so the query stream is closed before conversion and
            // mapping.
            var relatedEntries = stream.toList();

            // The summary's count supplier returns the targetCount already computed in expand, so
            // no second count query is issued here.
            LazyCountedNode summary = new LazyCountedNode(expansionTarget, expansionTarget.getIdentifier(), () -> targetCount);

            Supplier<HistogramsDTO> histogramsSupplier = histogramsSupplier();
            Supplier<ExpansionOptionsDTO> optionsSupplier = optionsSupplier();

            // The raw List cast lets the converter's mapped elements pass to withObjects. The
            // converter flag here is true, and false in expandWithCountsOnly.
            List entryWithEdge = (List) serviceFactory
                    .createObjectConverter(true)
                    .mapStream(relatedEntries.stream())
                    .collect(Collectors.toList());

            return serviceFactory.createNodeMapper()
                    .withExpansionOptions(optionsSupplier.get())
                    .withHistograms(histogramsSupplier.get())
                    .withObjects(entryWithEdge)
                    .toNodeDto(summary);
        }


        //Fetch individual objects and join with all of their predecessors.

    }

    /**
     * Returns only the identifiers of linked objects as strings, plus the summary with histograms
     * and options, without fetching object data.
     */
    private NodeDTO expandWithPredecessors(long targetCount) {
        Logger.debug("sourceCount <= maxObjects + targetCount> maxObjects " +
                "Fetching not the individual objects but the predecessors of the node.");

        // Suppliers are created before the link query runs and read only when the mapper is built.
        Supplier<CountedNode> nodeFactory = nodeFactorySupplier();

        Supplier<HistogramsDTO> histogramsSupplier = histogramsSupplier();
        Supplier<ExpansionOptionsDTO> optionsSupplier = optionsSupplier();

        // The link stream is closed by the try once the identifiers have been collected.
        try (var stream = modelQuery.streamLinks(expansionTarget)) {
            //Fetch Links to all related objects and no other data

            List<String> links = stream
                    .map(Identifier::asString)
                    .collect(Collectors.toList());


            return serviceFactory.createNodeMapper()
                    .withExpansionOptions(optionsSupplier.get())
                    .withHistograms(histogramsSupplier.get())
                    .withPredecessorIds(links)
                    .toNodeDto(nodeFactory.get().toSummary()
                            .setCount(targetCount));
        }
    }

    /**
     * Also reached when both counts are within the limit but the target has no forward edge. Edges
     * to the target are converted with the flag set to false and attached without predecessor ids.
     */
    private NodeDTO expandWithCountsOnly(long targetCount) {
        Logger.debug("sourceCount > maxObjects + targetCount<= maxObjects " +
                "Fetching individual objects with count but not the predecessors");


        Supplier<CountedNode> nodeFactory = nodeFactorySupplier();

        Supplier<HistogramsDTO> histogramsSupplier = histogramsSupplier();
        Supplier<ExpansionOptionsDTO> optionsSupplier = optionsSupplier();


        DossierSpec<?> dossierSpec = viewFactory.createView(expansionTarget.getNodeType());


        // Same SingleSpec requirement as in expandWithIndividualObjects. Here the stream goes
        // straight to the converter and is collected before the try closes it.
        try (var stream = modelQuery.streamEdgesTo(expansionTarget, dossierSpec.orThrow(SingleSpec.class, ServerError::new))) {

            List entryWithEdge = (List) serviceFactory
                    .createObjectConverter(false)
                    .mapStream(stream)
                    .collect(Collectors.toList());

            return serviceFactory.createNodeMapper()
                    .withHistograms(histogramsSupplier.get())
                    .withExpansionOptions(optionsSupplier.get())
                    .withObjects(entryWithEdge)
                    .toNodeDto(nodeFactory.get().toSummary()
                            .setCount(targetCount));
        }

    }

    /**
     * No object or link query runs; the result holds only the summary, histograms and options.
     */
    private NodeDTO expandWithCountsSummary(long targetCount) {
        Logger.debug("sourceCount > maxObjects + targetCount > Don't fetch individual objects");

        Supplier<CountedNode> nodeFactory = nodeFactorySupplier();

        Supplier<HistogramsDTO> histogramsSupplier = histogramsSupplier();
        Supplier<ExpansionOptionsDTO> optionsSupplier = optionsSupplier();

        return serviceFactory.createNodeMapper()
                .withHistograms(histogramsSupplier.get())
                .withExpansionOptions(optionsSupplier.get())
                .toNodeDto(nodeFactory.get().toSummary()
                        .setCount(targetCount));
    }

    private Supplier<CountedNode> nodeFactorySupplier() {
        // The lazy node's own count supplier would query countEntries again. Every caller replaces
        // that count with setCount(targetCount).
        return submitTask(() -> new LazyCountedNode(expansionTarget, expansionTarget.getIdentifier(), () -> modelQuery.countEntries(expansionTarget)));
    }

    private Supplier<HistogramsDTO> histogramsSupplier() {
        // Runs a fresh histograms action for the target and casts its generic DataTransferObject
        // result.
        return submitTask(() -> (HistogramsDTO) histogramsFactory.apply(expansionTarget).execute());
    }

    private Supplier<ExpansionOptionsDTO> optionsSupplier() {
        return submitTask(() -> (ExpansionOptionsDTO) optionsFactory.apply(expansionTarget).execute());
    }

    @Override
    public NodeDTO execute() {
        return expand();
    }
}
