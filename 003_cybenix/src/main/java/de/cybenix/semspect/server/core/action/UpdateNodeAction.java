package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.data.node.NodeDataAccess;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.data.repository.Repository;
import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.node.TerminalNode;
import de.cybenix.semspect.server.core.model.dossier.Dossier;
import de.cybenix.semspect.server.core.model.entry.FixedEntry;
import de.cybenix.semspect.server.core.model.tree.GroupRef;
import de.cybenix.semspect.server.core.model.treestate.Hop;
import de.cybenix.semspect.server.core.model.treestate.ObjectRef;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;
import de.cybenix.semspect.server.core.model.treestate.TreeNode2;
import de.cybenix.utils.function.TriFunction;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Reloads the data for all described nodes in a tree.
 */
public class UpdateNodeAction extends ActionBase implements NodeAction {

    private final Identifier root;

    private final TreeLookup nodeFinder;

    private final NodeDataAccess nodeDataAccess;

    private final DossierFactory objectAccess;

    private final TriFunction<Node2, Definition, Long, QueryResultAction> expansionCache;

    private final Function<Identifier, ExpansionOptionsAction> nodeSupplierFactory;

    private final Function<Definition, HistogramsAction> histogramsFactory;

    private final Function<Definition, DossierFilterAction> expansionOptionsFactory;

    private final ServiceFactory context;

    /**
     * @param root                  Identifier of the root node
     * @param nodeFinder            Lookup for the nodes of the tree
     * @param repository            Repository passed to the base action
     * @param objectId              Id passed to the base action and to the expansion cache
     * @param executor              Service for async tasks
     * @param nodeDataAccess        Access to description data
     * @param objectAccess          Access object data
     * @param expansionCache        Cache for expansion results
     * @param nodeSupplierFactory   Factory for expansion options actions
     * @param histogramsFactory     Currying to create config for histograms action
     * @param expansionOptionsFactory Currying to create config for dossier filter action
     * @param context               Backend services to create actions
     */
    UpdateNodeAction(Identifier root,
                     TreeLookup nodeFinder,
                     Repository repository,
                     long objectId,
                     ExecutorService executor,
                     NodeDataAccess nodeDataAccess,
                     DossierFactory objectAccess,
                     TriFunction<Node2, Definition, Long, QueryResultAction> expansionCache,
                     Function<Identifier, ExpansionOptionsAction> nodeSupplierFactory,
                     Function<Definition, HistogramsAction> histogramsFactory,
                     Function<Definition, DossierFilterAction> expansionOptionsFactory,
                     ServiceFactory context) {
        super(repository, objectId, executor);
        this.root = root;
        this.nodeFinder = nodeFinder;
        this.nodeDataAccess = nodeDataAccess;
        this.objectAccess = objectAccess;
        this.expansionCache = expansionCache;
        this.nodeSupplierFactory = nodeSupplierFactory;
        this.histogramsFactory = histogramsFactory;
        this.expansionOptionsFactory = expansionOptionsFactory;
        this.context = context;
    }

    /**
     * Updates the current node according to the expansions specified for @root.
     *
     * @return The result of the update expanded to the specified root
     */
    public NodeDTO executeUpdate() {
        Logger.debug("Executing update on {}", root);
        return buildNode(root);
    }

    /**
     * Rebuilds the node, then recurses once per group hop, so the recursion depth equals the depth
     * of the tree below nodeId.
     */
    private NodeDTO buildNode(Identifier nodeId) {
        // locate node in current tree
        var node = nodeFinder.findNode(nodeId)
                .orElseThrow(MissingValueException::new);

        // freshly calculate root data
        var parentDescription = findRootDescription(nodeId)
                .map(TreeNode2::getDefinition);
        var currentNode = nodeFinder.findNode(nodeId)
                .orElseThrow(MissingValueException::new);
        var rootNode = buildDescribedNode(parentDescription.orElse(null),
                currentNode.getDefinition());

        // recursively merge children
        node.streamGroups()
                .forEach(hop -> {
                    //cast definition, since only group nodes are allowed to have children
                    var def = hop.getDescriptor()
                            .cast(Definition.class, () ->
                                    new BadRequestException("Object expansions only allowed for root"));
                    // The child is built before the link is checked. A hop whose descriptor is not
                    // a Definition fails with BadRequestException, and one without a link fails
                    // with MissingValueException.
                    var childNode = buildNode(hop.getElement());
                    var link = def.getLink()
                            .orElseThrow(MissingValueException::new);
                    // Each hop gets a new search expansion for its link, with the rebuilt child as
                    // target.
                    var expansion = context.createSearch()
                            .expansionFor(link);
                    expansion.setTarget(childNode);
                    rootNode.addExpansion(expansion);
                });

        return rootNode;
    }

    /**
     * The caller has already found this node, so the lookup is expected to succeed.
     */
    private Optional<TreeNode2> findRootDescription(Identifier nodeId) {
        // locate node in current tree
        var parent = nodeFinder.findNode(nodeId);
        assert parent.isPresent();

        // Any node that is not an ObjectRef is cast to GroupRef; the parent is the element of its
        // first hop.
        return parent.get().isInstance(ObjectRef.class) ?
                Optional.empty() : parent.get()
                .cast(GroupRef.class)
                .firstHop()
                .map(Hop::getElement);
    }

    /**
     * Create a node based on the actual state of the tree.
     *
     * @param rootDescriptor Description of this nodes root
     * @param nodeDescription Description of this node
     *
     * @return Node DTO
     */
    private NodeDTO buildDescribedNode(Node2 rootDescriptor, Node2 nodeDescription) {
        // There are three paths. A group with a terminal uses the expansion cache, keyed by root
        // descriptor, definition and objectId. A group without one is built from its members.
        // Anything else is expanded as a terminal node.
        if (nodeDescription.isGroup()) {
            Logger.debug("Evaluating group description {}", nodeDescription);
            var groupDescription = nodeDescription.cast(Definition.class);
            if (groupDescription.getTerminal().isPresent()) {
                return expansionCache.apply(rootDescriptor,
                        nodeDescription.cast(Definition.class), objectId).execute();
            } else {
                return buildGroupNode(groupDescription);
            }
        } else {
            // Expansion options for the target are fetched first, because the expansion is created
            // with them.
            Logger.debug("Evaluating object description {}", nodeDescription);
            var objectDescription = nodeDescription.cast(TerminalNode.class);

            // 1. Obtain expansion options for target object
            ExpansionOptionsDTO expansionOptions = nodeSupplierFactory
                    .apply(objectDescription.getTarget())
                    .execute();

            // 2. Expand target object with setting the expansion options
            return context.createExpansion(
                    objectDescription.getOrigin(),
                    objectDescription.getTarget(),
                    expansionOptions
            ).execute();
        }
    }


    /**
     * Builds a navigator for a group from its count, histograms and expansion options. Members are
     * streamed only when hasChildren allows it.
     */
    private NodeDTO buildGroupNode(Definition description) {
        //retrieve size
        var rootCardinality = nodeDataAccess.countFor(description);
        //retrieve root information
        var rootObject = objectAccess
                .create(description.getSource().asString())
                .castOrThrow(Dossier.class, MissingValueException::new);

        //if there are children
        if (hasChildren(rootCardinality)) {
            // The member stream closes with this block, so the children must be collected into a
            // list before it ends.
            try (var members = nodeDataAccess.streamMembers(description, rootObject)) {
                // The cardinality is computed once above; the entry only reads the captured value.
                var entry = new FixedEntry(description, description.getNodeId(), () -> rootCardinality);
                Supplier<HistogramsDTO> histograms = histogramsSupplier(description);
                Supplier<ExpansionOptionsDTO> expansionOptions = expansionOptionsSupplier(description);
                //session maps the members to children
                var session = context.createSessionFor(false);
                var children = session.applyTo(members)
                        .collect(Collectors.toList());
                return context.createNavigator()
                        .withExpansionOptions(expansionOptions.get())
                        .withHistograms(histograms.get())
                        .withChildren(children)
                        .build(entry);
            }
        } else {
            // This path opens no member stream and sets no children.
            var entry = new FixedEntry(description, description.getNodeId(), () -> rootCardinality);
            Supplier<HistogramsDTO> histograms = histogramsSupplier(description);
            Supplier<ExpansionOptionsDTO> expansionOptions = expansionOptionsSupplier(description);
            return context.createNavigator()
                    .withExpansionOptions(expansionOptions.get())
                    .withHistograms(histograms.get())
                    .build(entry);
        }
    }

    /**
     * The cast assumes the histograms action returns a HistogramsDTO; any other type throws
     * ClassCastException when the supplier is read.
     */
    private Supplier<HistogramsDTO> histogramsSupplier(Definition description) {
        return memoize(() -> (HistogramsDTO) histogramsFactory.apply(description).execute());
    }

    /**
     * The cast assumes the filter action returns an ExpansionOptionsDTO; any other type throws
     * ClassCastException when the supplier is read.
     */
    private Supplier<ExpansionOptionsDTO> expansionOptionsSupplier(Definition description) {
        return memoize(() -> (ExpansionOptionsDTO) expansionOptionsFactory.apply(description).execute());
    }

    @Override
    public DataTransferObject execute() {
        return executeUpdate();
    }

}
