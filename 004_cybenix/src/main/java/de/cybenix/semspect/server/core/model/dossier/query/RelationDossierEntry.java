/*
 * Dossier query whose target relation is read from the tree state path. The path's result node
 * must be a FilteredNode with at least one forward edge; otherwise a BadRequestException is
 * thrown.
 */
package de.cybenix.semspect.server.core.model.dossier.query;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;

import org.tinylog.Logger;

public class RelationDossierEntry extends AbstractDossierQuery implements DossierEntry {


    /**
     * Resolves the target relation from the node of the tree state path.
     *
     * @return The target relation.
     */
    @Override
    public Edge getTargetRelation() {
        // withTreeStatePath must be called first, because a null path fails at this line.
        Node2 node = super.getTreeStatePath().getNodeResult();
        Logger.debug("Computing target relation for description {}", node);
        // Two failure points share the same message: the node cannot be cast to FilteredNode, or
        // it has no forward edge. Only the first forward edge is returned.
        Edge edge = node
                .castTo(FilteredNode.class, () -> new BadRequestException("Invalid target of getRelation.  Target: " + node.getIdentifier()))
                .findFirstForwardEdge()
                .orElseThrow(() -> new BadRequestException("Invalid target of getRelation. Target: " + node.getIdentifier()));
        Logger.debug("Found target relation {}", edge);
        return edge;
    }

    protected RelationDossierEntry selfTyped() {
        return this;
    }

    @Override
    protected AbstractDossierQuery self() {
        // Follows the same raw-type pattern as ConcreteDossierQuery: self returns this instance.
        return selfTyped();
    }
}
