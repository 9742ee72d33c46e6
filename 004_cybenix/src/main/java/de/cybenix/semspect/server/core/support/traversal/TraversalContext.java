/*
 * Holds the root of one traversal and a set of nodes marked as visited, and answers questions
 * about nodes and edges for traversal code. Filter and fetch questions go to a fresh visitor on
 * each call. The visited set is only ever added to here, so one context serves one traversal.
 */
package de.cybenix.semspect.server.core.support.traversal;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds the root node and the visited nodes of a traversal and offers helpers on its nodes and edges.
 */
public class TraversalContext {

    private final Node2 root;

    /**
     * Filled by markVisited and read by isVisited. depth does not consult it.
     */
    private final Set<Node2> visited = CollectionUtils.newSet();

    public TraversalContext(Node2 root) {
        this.root = root;
    }

    public Node2 getRoot() {
        return root;
    }

    public boolean isRoot(Node2 node) {
        return node.equals(root);
    }

    public boolean isLeaf(Node2 node) {
        return node.isExpanded();
    }

    public boolean isRootedBy(Edge edge) {
        // True only for a forward edge that starts at the root.
        return edge.isForward() && isRoot(edge.getOriginNode());
    }

    public Node2 targetOf(FilteredNode filteredNode) {
        // Throws ServerError when the filtered node has no forward target, so callers need not
        // handle absence.
        return filteredNode.getFirstForwardTarget().orElseThrow(ServerError::new);
    }

    public Edge sourceOf(FilteredNode filteredNode) {
        return filteredNode.findFirstForwardEdge().orElseThrow(ServerError::new);
    }

    public FetchStrategy infoOf(Node2 node) {
        return new ModelInfoVisitor(this).infoOf(node);
    }

    /**
     * Returns only the predecessor-count value filters of a filtered node. A link or a plain node
     * gives an empty list.
     */
    public List<PropertyFilter> filtersFor(Node2 node) {
        return new RestrictFilterVisitor().filtersOf(node);
    }

    public List<Edge> childrenOf(Node2 node) {
        return node.getBackpropagations().collect(Collectors.toList());
    }

    public List<PropertyFilter> restrictedFiltersOf(Node2 node) {
        // Returns every filter of a filtered node except predecessor-count value filters, with
        // conjunctions flattened.
        return new KeepFilterVisitor().filtersOf(node);
    }

    public void markVisited(Node2 node) {
        visited.add(node);
    }

    public boolean isVisited(Node2 node) {
        return visited.contains(node);
    }

    public int depth(Edge edge) {
        // An edge whose target has no backpropagations has depth 1, and any other edge is one
        // deeper than its deepest child. A chain of three edges gives 3. The recursion follows
        // every path and keeps no record of visited nodes.
        return edge.getTarget().getBackpropagations()
                .mapToInt(this::depth)
                .max().orElse(0) + 1;
    }
}
