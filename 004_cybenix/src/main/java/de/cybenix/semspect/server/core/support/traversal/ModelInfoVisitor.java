package de.cybenix.semspect.server.core.support.traversal;

import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.NodeVisitor;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.model.selection.Selections;

/**
 * Maps a node to a Selection: a filtered node gives its fetch strategy and a link gives a single
 * selection of its target node.
 */
class ModelInfoVisitor implements NodeVisitor {

    final TraversalContext context;

    ModelInfoVisitor(TraversalContext context) {
        this.context = context;
    }

    public Selection infoOf(Node2 node) {
        return node.accept(this);
    }

    public Selection infoOfRelation(FilteredNode filteredNode) {
        return filteredNode.getFetchStrategy();
    }

    public Selection infoOfNode(Link link) {
        // Selects the link's target node only, not the link.
        return Selections.single(link.getTargetNode());
    }

    @Override
    public Object visitLink(Link edge) {
        return this.infoOfNode(edge);
    }

    @Override
    public Object visitFilteredNode(FilteredNode relation) {
        return infoOfRelation(relation);
    }

    @Override
    public Object visitNode(Node2 node) {
        return infoOf(node);
    }
}
