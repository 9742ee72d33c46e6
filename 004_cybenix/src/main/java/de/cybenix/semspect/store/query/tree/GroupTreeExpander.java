/*
 * Evaluates a group tree bottom-up into class extents, kept in one map from tree node to extent.
 * Expanding a node assigns its class from the type IRI, then materializes its filter results. For
 * each child edge it then fully expands the child before narrowing the parent's extent through the
 * connection finder. An optional provider can return a precomputed result for a tree node, which
 * then replaces that node's whole subtree. buildResult expands the root and wraps its extent as a
 * center exploration. buildPredecessorResult instead expands the root without its predecessor edge
 * and expands the predecessor subtree on its own, then runs a predecessor computation along that
 * edge and converts the outcome into an exploration.
 */
package de.cybenix.semspect.store.query.tree;

import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.semspect.store.query.exploration.ExplorationService;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.setting.ExplorationSettings;
import de.cybenix.semspect.store.exploration.predecessor.PredecessorComputation;
import de.cybenix.semspect.store.exploration.predecessor.PredecessorResult;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.traversal.DirectedProperty;
import de.cybenix.semspect.store.exploration.traversal.Direction;
import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.query.ConjunctivePredecessorCountFilter;
import de.cybenix.semspect.store.sets.ClassExtent;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.IRI;

public class GroupTreeExpander {
    protected final ExplorationManager explorationManager;

    protected final CtcIndices ctcIndices;

    protected final RepresentativeIndex representatives;

    protected final AbstractHierarchy classHierarchy;

    protected final PvIndices pvIndices;

    protected final BaseFilterResolver filterResolver;

    protected final ConnectionFinder connectionFinder;

    protected final CompactDictionary dictionary;

    /**
     * Unlike the other collaborators this field is not final; only its expansion policy is read,
     * when building the predecessor computation.
     */
    protected ExplorationSettings explorationSettings;

    /**
     * Passed unchanged to every center exploration, predecessor computation and edge exploration
     * created here.
     */
    protected final int depthLimit;

    /**
     * The group node created for each tree node.
     */
    private final Map<GroupTreeNode, ClassExtent> groupNodes;

    /**
     * The target group of the exploration.
     */
    private final GroupTreeNode root;

    /**
     * May be null; when it yields a value for a tree node, that node's subtree is not expanded.
     */
    private final Function<GroupTreeNode, Optional<CenterExploration>> predicateProvider;

    public GroupTreeExpander(GroupTreeNode root, ExplorationManager manager, ExplorationService explorer, int depthLimit,
            @Nullable Function<GroupTreeNode, Optional<CenterExploration>> predicateProvider) {
        this.groupNodes = new HashMap<>();
        this.root = root;
        this.explorationManager = manager;
        this.ctcIndices = explorer.getStore();
        this.pvIndices = explorer.getIndices();
        this.representatives = ctcIndices.getObjectIndex();
        // The hierarchy is taken from the property indices' context and must be an
        // AbstractHierarchy, or this cast throws.
        this.classHierarchy = (AbstractHierarchy) pvIndices.getContext();
        this.connectionFinder = explorer.getResultCollector();
        this.filterResolver = explorer.getExecutor();
        this.dictionary = ctcIndices.getDictionary();
        this.depthLimit = depthLimit;
        this.explorationSettings = explorer.getExplorationConfig();
        this.predicateProvider = predicateProvider;
    }

    private void validateClass(ClassExtent node) {
        // Connection lookups need an IRI on both sides, so an extent without one stops the
        // expansion with an exception.
        if (node.getIri() == null) {
            throw new IllegalStateException("Each group node needs to have assigned an RDF class.");
        }
    }

    /**
     * Starts the expansion on the {@link #root} node and returns the target result.
     */
    public CenterExploration buildResult() {
        // The predecessor edge is expanded like any other edge, so it also narrows the root before
        // the result is read from the map.
        expandNode(root, true);

        return buildResultNode();
    }

    /**
     * Expands the root without its predecessor edge, expands the predecessor and computes the predecessor result.
     */
    public Exploration buildPredecessorResult() {
        // Only a root that was given a predecessor edge can be evaluated here.
        if (root.getPredecessorEdge().isEmpty()) {
            throw new IllegalStateException("No predecessor edge has been defined:\n" + root);
        }

        // The root is narrowed by all its edges except the predecessor edge, whose constraint is
        // applied by the predecessor computation instead.
        expandNode(root, false);

        ParentToChildQueryTreeEdge predecessorEdge = root.getPredecessorEdge().get();
        // The predecessor subtree is expanded with all of its own edges, including any predecessor
        // edge of its own.
        expandNode(predecessorEdge.getChild(), true);

        return buildEdgeResult(root, predecessorEdge);
    }

    /**
     * Expands the given node after expanding all of its children and their connections.
     */
    public ClassExtent expandNode(GroupTreeNode root, boolean augmentPredecessor) {

        if (predicateProvider != null) {
            // A precomputed result short-circuits this node: no class, filters or child edges are
            // processed for it.
            Optional<CenterExploration> conjuncts = predicateProvider.apply(root);
            if (conjuncts.isPresent()) {
                return createGroupNode(root, conjuncts.get());
            }
        }

        // assignFilters reads the extent's IRI, so the class is assigned first.
        assignClass(root);
        assignFilters(root);

        Optional<ParentToChildQueryTreeEdge> predecessorEdge = root.getPredecessorEdge();
        ParentToChildQueryTreeEdge predecessorTreeEdge = predecessorEdge.isPresent() ? predecessorEdge.get() : null;

        for (ParentToChildQueryTreeEdge edge : root.getObjectPropertyRestrictions()) {
            /* Skip the connection to the predecessor unless augmentPredecessor is set. */
            if (!augmentPredecessor && (edge.equals(predecessorTreeEdge))) {
                continue;
            }

            // Children always get true, so only the top-level call can leave out a predecessor
            // edge.
            expandNode(edge.getChild(), true);
            // The child is complete at this point; its extent then narrows this node. Each edge's
            // result is written back before the next edge in the loop is handled.
            this.addEdgesFor(root, edge);

        }


        return groupNodeFor(root);
    }

    private ClassExtent createGroupNode(GroupTreeNode root, CenterExploration conjuncts) {
        // Always builds a new extent and replaces any map entry for this tree node.
        ClassExtent node = new ClassExtent(classHierarchy, representatives, dictionary);
        node.setCurrentClass(conjuncts.getCenterNode());

        // Without node ids the extent is limited only by the center node it was given.
        if (conjuncts.getNodeIdsOrNull() != null) {
            node.setMaterialized(conjuncts.getNodeIdsOrNull());
        }

        groupNodes.put(root, node);
        return node;
    }

    protected void addEdgesFor(GroupTreeNode root, ParentToChildQueryTreeEdge edge) {
        ClassExtent subjectNode = nodeForSide(root, edge, PairRole.SUBJECT);
        ClassExtent objectNode = nodeForSide(root, edge, PairRole.OBJECT);
        // The side to restrict is always the parent: edgeDirection returns OBJECT for IN, and
        // nodeForSide makes the parent the object for IN.
        this.addEdgeSet(subjectNode, objectNode, edge, edgeDirection(edge));
    }

    protected PairRole edgeDirection(ParentToChildQueryTreeEdge edge) {
        // IN maps to OBJECT; OUT and BIDIRECTIONAL both map to SUBJECT.
        return edge.getConnection().equals(Direction.IN)
            ? PairRole.OBJECT : PairRole.SUBJECT;
    }

    /**
     * Returns the group node on the given side of the edge between the given node and its child.
     */
    protected ClassExtent nodeForSide(GroupTreeNode root, ParentToChildQueryTreeEdge edge, PairRole side) {
        GroupTreeNode subject, object;
        // For IN the child is the subject and the parent the object; OUT and BIDIRECTIONAL keep
        // the parent as the subject.
        if (edge.getConnection().equals(Direction.IN)) {

            subject = edge.getChild();
            object = root;
        } else {
            subject = root;
            object = edge.getChild();
        }

        return groupNodeFor(side.equals(PairRole.SUBJECT) ? subject : object);
    }

    protected void assignClass(GroupTreeNode root) {
        ClassExtent node = groupNodeFor(root);
        // The type IRI is looked up in the dictionary as an object-role term, and that id then
        // selects the hierarchy node.
        long id = dictionary.getId((CharSequence) root.getTypeIRI(), TripleRole.OBJECT);
        node.setCurrentClass(classHierarchy.getNodesById().get(id));
    }

    protected void assignFilters(GroupTreeNode root) {
        ClassExtent node = groupNodeFor(root);
        Optional<Constraint> filters = root.getCnfFilters();

        // With no filters the extent stays as set by its class alone.
        if (filters.isEmpty()) {
            return;
        }

        // Filters are resolved against the extent and its class IRI, and the result becomes the
        // extent's materialized set.
        node.setMaterialized(filterResolver.resolveFilter(node, node.getIri()
            .toString(), filters.get()));
    }

    protected ClassExtent groupNodeFor(GroupTreeNode root) {
        // Creates the extent lazily the first time a tree node is looked up.
        return groupNodes.computeIfAbsent(root, $ -> new ClassExtent(classHierarchy, representatives, dictionary));
    }

    private void addEdgeSet(ClassExtent subjectNode, ClassExtent objectNode, ParentToChildQueryTreeEdge edge, PairRole side) {
        validateClass(subjectNode);
        validateClass(objectNode);

        Predicate<PositionedQuad> shouldAddToResults = buildPredicate(subjectNode, objectNode, edge);

        /* Collect the result with the given predicate. */
        Set<Long> result = connectionFinder.collectByPredicate(
            subjectNode.getIri(), objectNode.getIri(),
            subjectNode.asIndividuals(), objectNode.asIndividuals(),
            edge.getPropertyIRI(),
            edge.getConnection().equals(Direction.BIDIRECTIONAL),
            side,
            shouldAddToResults, edge.getConjunctivePredecessorCountFilters().orElse(null)
        );

        // Only the side named by the edge direction is replaced; the other extent stays untouched.
        if (side.equals(PairRole.SUBJECT)) {
            subjectNode.setMaterialized(result);
        } else {
            objectNode.setMaterialized(result);
        }
    }

    /**
     * Builds a predicate that checks the annotation filters of the edge for a positioned quad, or returns null if the
     * edge has no annotation filters.
     */
    protected Predicate<PositionedQuad> buildPredicate(ClassExtent subject, ClassExtent object,
                                                       ParentToChildQueryTreeEdge edge) {
        // Stays null when the edge has no annotation filters, and callers pass that null on as the
        // quad filter.
        Predicate<PositionedQuad> result = null;

        if (edge.getAnnotationFilters().isPresent()) {
            Constraint aggregation = edge.getAnnotationFilters().get();
            // The candidates are the ids of the property statements that link the two extents; the
            // aggregation constraint is resolved over them as statement resources.
            Set<Long> ids = edgeIds(subject, object, edge);
            Set<Long> acceptedStatements = filterResolver.resolveFilter(ids, "http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement", aggregation);

            result = quad -> {
                // The fourth quad component decides acceptance.
                long id = quad.getFourth();

                 // A positive id is accepted only if it is in the resolved set. For example, a
                 // fourth component of 17 passes only when 17 was accepted.
                 if(id > 0) {
                     return acceptedStatements.contains(id);
                 }

                // Any id of zero or below is accepted only if -1 is in the resolved set.
                return acceptedStatements.contains(-1L);
            };
        }
        return result;
    }

    private Set<Long> edgeIds(ClassExtent subjectNode, ClassExtent objectNode,
                              ParentToChildQueryTreeEdge edge) {
        validateClass(subjectNode);
        validateClass(objectNode);

        // The property IRI is looked up in the dictionary as a predicate-role term to get the id
        // used for the connection search.
        return connectionFinder.findConnectedIds(
            subjectNode.getIri(),
            objectNode.getIri(),
            subjectNode.asIndividuals(),
            objectNode.asIndividuals(),
            dictionary.getId((CharSequence) edge.getPropertyIRI(), TripleRole.PREDICATE)
        );
    }

    /**
     * Builds the result for the expanded root node.
     */
    protected CenterExploration buildResultNode() {
        // Assumes the root was expanded first, which created its map entry.
        ClassExtent rootNode = groupNodes.get(root);
        return new CenterExploration(rootNode.getIri(), rootNode.getMembers(), explorationManager, depthLimit);
    }

    private Exploration buildEdgeResult(GroupTreeNode root, ParentToChildQueryTreeEdge predecessorEdge) {
        Predicate<PositionedQuad> shouldAdd = null;
        // The side to compute is the parent side, for the same reason as in addEdgesFor.
        PairRole side = edgeDirection(predecessorEdge);

        ConjunctivePredecessorCountFilter counter = null;
        ClassExtent subjectNode = nodeForSide(root, predecessorEdge, PairRole.SUBJECT);
        ClassExtent objectNode = nodeForSide(root, predecessorEdge, PairRole.OBJECT);

        // buildPredicate would already return null without annotation filters; this check only
        // skips the call.
        if (predecessorEdge.getAnnotationFilters().isPresent()) {
            shouldAdd = buildPredicate(subjectNode, objectNode, predecessorEdge);
        }

        if (predecessorEdge.getConjunctivePredecessorCountFilters().isPresent()) {
            counter = predecessorEdge.getConjunctivePredecessorCountFilters().get();
        }

        // The same quad filter goes both into the computation and into the resulting exploration.
        return toEdgeResult(
            buildEdgeExploration(subjectNode, objectNode, predecessorEdge, side, shouldAdd, counter),
            shouldAdd
        );
    }

    /**
     * Computes the predecessor step along the given edge.
     */
    private PredecessorResult buildEdgeExploration(
        ClassExtent subjectNode, ClassExtent objectNode,
        ParentToChildQueryTreeEdge predecessorEdge, PairRole side,
        @Nullable Predicate<PositionedQuad> shouldAdd,
        @Nullable ConjunctivePredecessorCountFilter counter
    ) {
        // The predicate id, both extents, the restricted side, the depth limit and both optional
        // filters are passed to the computation chosen by the configured expansion policy.
        long predicateId = dictionary.getId((CharSequence) predecessorEdge.getPropertyIRI(), TripleRole.PREDICATE);
        return PredecessorComputation.create(
            this.explorationSettings.getExpansionPolicy(), connectionFinder,
            subjectNode.getIri(),
            objectNode.getIri(),
            subjectNode.asIndividuals(),
            objectNode.asIndividuals(),
            side,
            predicateId,
            depthLimit, shouldAdd, counter,
            predecessorEdge.getConnection().equals(Direction.BIDIRECTIONAL)
        ).compute();
    }

    /**
     * Converts the given predecessor computation result into an {@link Exploration}.
     *
     * @param result                   The result of the edge expansion that should be converted.
     * @param shouldAddToComputedEdges The quad filter passed on to the exploration.
     */
    protected Exploration toEdgeResult(PredecessorResult result,
                                       Predicate<PositionedQuad> shouldAddToComputedEdges) {
        // Makes sure the root has an extent entry; the result is built from the tree node and the
        // computation result only.
        groupNodeFor(root);

        // Throws if the root has no predecessor edge; buildPredecessorResult already checks this
        // before it gets here.
        ParentToChildQueryTreeEdge predEdge = root.getPredecessorEdge().orElseThrow();
        GroupTreeNode predNode = predEdge.getChild();
        DirectedProperty property = new DirectedProperty(predEdge.getPropertyIRI(), predEdge.getConnection());
        // Center and predecessor IRIs are built from the two tree nodes' type IRI strings.
        IRI center = RdfSupport.VALUE_FACTORY.createIRI(root.getTypeIRI());
        IRI predecessor = RdfSupport.VALUE_FACTORY.createIRI(predNode.getTypeIRI());

        // With an ancestor map the exploration is built from it; otherwise it is built from the
        // plain node ids.
        if (result.getAncestorsByNode() != null) {
            return new Exploration(
                explorationManager, center, predecessor,
                result.getAncestorsByNode(), result.getSourceIds(),
                result.getAncestorIndex(), property, depthLimit,
                shouldAddToComputedEdges
            );
        }

        return new Exploration(
            explorationManager, center, predecessor,
            property, result.getSourceIds(), result.getNodeIds(),
            result.getAncestorIndex(), depthLimit,
            shouldAddToComputedEdges
        );
    }
}
