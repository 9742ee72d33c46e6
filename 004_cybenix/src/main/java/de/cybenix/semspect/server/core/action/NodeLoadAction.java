/*
 * Builds the node DTO for a category. A root node wraps the category, and its object count is read
 * lazily for the DTO but eagerly to decide whether objects are listed. Histograms and expansion
 * options come from separate actions run through submitTask. The node mapper then combines
 * objects, histograms and expansion options into the DTO. maxObjects and the executor are held by
 * the base class.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.summary.CountedNode;
import de.cybenix.semspect.server.core.model.summary.LazyCountedNode;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.NodeFactory;
import de.cybenix.semspect.server.core.mapping.ObjectDtoMapper;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.render.DossierRenderer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class NodeLoadAction extends AbstractServiceAction implements NodeAction {

    private final DossierRenderer objectLoader;
    /**
     * Source of per-category object counts, read both by the lazy counted node and by the
     * maxObjects test.
     */
    private final CategoryLabeler countStore;
    private final Concept category;
    /**
     * Factories that turn the root node into the actions computing expansion options and
     * histograms.
     */
    private final Function<FilteredNode, ExpansionOptionsAction> expansionOptionsFactory;
    private final Function<FilteredNode, HistogramsAction> histogramsFactory;
    private final ServiceFactory serviceFactory;

    NodeLoadAction(DossierRenderer objectLoader,
            Labeler labeler,
            Concept category,
            long maxObjects,
            ExecutorService executor,
            CategoryLabeler countStore,
            Function<FilteredNode, ExpansionOptionsAction> expansionOptionsFactory,
            Function<FilteredNode, HistogramsAction> histogramsFactory,
            ServiceFactory serviceFactory) {
        super(labeler, maxObjects, executor);
        this.objectLoader = objectLoader;
        this.category = category;
        this.countStore = countStore;
        this.expansionOptionsFactory = expansionOptionsFactory;
        this.histogramsFactory = histogramsFactory;
        this.serviceFactory = serviceFactory;
    }

    public NodeDTO buildNode() {
        Logger.debug("Start with category {}", this.category);

        // Every root built here gets the same fixed identifier.
        FilteredNode root = NodeFactory.createNode(ModelFactory.identifierOf("gen_id"), this.category);

        // The count is passed as a supplier, not as a value, so the counted node decides when to
        // read it.
        CountedNode countedNode = new LazyCountedNode(
                root,
                root.getIdentifier(),
                () -> this.countStore.getObjectCount(this.category));

        // objects are only listed when the category is small enough
        List objects;
        // The comparison is strict: with maxObjects 100, a count of 100 still lists the objects,
        // while 101 leaves them null.
        if (this.countStore.getObjectCount(this.category) > this.maxObjects) {
            Logger.debug("Category count ({}) greater than maxObjects.", this.category);
            objects = null;
        } else {
            Logger.debug("Category count ({}) less than maxObjects. Retrieving objects");

            ObjectDtoMapper mapper = this.serviceFactory.createObjectDtoMapper();

            // Objects are sorted by natural order before mapping, so the streamed elements must be
            // Comparable. The stream is closed once the list is collected.
            try (Stream stream = this.objectLoader.streamObjects(this.category)) {
                objects = (List) stream
                        .sorted()
                        .map(mapper)
                        .collect(Collectors.toList());
            }
        }

        // Both suppliers are created before either get() is called. Histograms are then read first
        // and expansion options second, both for the same root node.
        Supplier<HistogramsDTO> histogramsSupplier = histogramsSupplier(countedNode.getNode());
        Supplier<ExpansionOptionsDTO> expansionOptionsSupplier = expansionOptionsSupplier(countedNode.getNode());

        return this.serviceFactory.createNodeMapper()
                .withObjects(objects)
                .withHistograms(histogramsSupplier.get())
                .withExpansionOptions(expansionOptionsSupplier.get())
                .toNodeDto(countedNode);
    }

    private Supplier<HistogramsDTO> histogramsSupplier(FilteredNode node) {
        // The result of execute() is cast inside the task, so an action that returns another DTO
        // type fails there with ClassCastException.
        return submitTask(() -> (HistogramsDTO) this.histogramsFactory.apply(node).execute());
    }

    private Supplier<ExpansionOptionsDTO> expansionOptionsSupplier(FilteredNode node) {
        return submitTask(() -> (ExpansionOptionsDTO) this.expansionOptionsFactory.apply(node).execute());
    }

    @Override
    public DataTransferObject execute() {
        return buildNode();
    }
}
