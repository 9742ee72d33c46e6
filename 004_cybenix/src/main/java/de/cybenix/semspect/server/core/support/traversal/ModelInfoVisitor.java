package de.cybenix.semspect.server.core.support.traversal;

import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.NodeVisitor;

/**
 * Maps a node to its object selection: a filtered node gives its fetch strategy and a link gives a single
 * selection of its target node.
 */
class ModelInfoVisitor implements NodeVisitor<FetchStrategy> {

    final TraversalContext context;

    ModelInfoVisitor(TraversalContext context) {
        this.context = context;
    }

    public FetchStrategy infoOf(Node2 node) {
        return node.accept(this);
    }

    public FetchStrategy infoOfRelation(FilteredNode filteredNode) {
        return filteredNode.getFetchStrategy();
    }

    public FetchStrategy infoOfNode(Link link) {
        // Selects the link's target node only, not the link.
        return new FetchStrategy(IdCollection.of(link.getTargetNode()));
    }

    @Override
    public FetchStrategy visitLink(Link edge) {
        return this.infoOfNode(edge);
    }

    @Override
    public FetchStrategy visitFilteredNode(FilteredNode relation) {
        return infoOfRelation(relation);
    }

    @Override
    public FetchStrategy visitNode(Node2 node) {
        // A node that is neither filtered nor a link selects no objects.
        return FetchStrategy.EMPTY;
    }
}
