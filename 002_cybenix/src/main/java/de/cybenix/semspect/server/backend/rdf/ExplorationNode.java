/*
 * Defines a tree node that holds the exploration service and records the total count of its
 * exploration object at construction time.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.semspect.store.exploration.SemSpectExploration;
import de.cybenix.utils.collections.tree.NodeProperty;
import de.cybenix.utils.collections.tree.Tree;
import de.cybenix.utils.collections.tree.TreeNode;
import de.cybenix.utils.collections.tree.TreeRoot;

public class ExplorationNode extends TreeNode {
    private final SemSpectExploration explorationService;

    private final long totalCount;

    public ExplorationNode(SemSpectExploration explorationService, Tree<?> parent, TreeRoot uiTreeNode, NodeProperty... properties) {
        super(parent, uiTreeNode, properties);
        this.explorationService = explorationService;
        // Computed once here; later changes to the exploration object's count show only through
        // computeTotalCount, not through getTotalCount.
        this.totalCount = computeTotalCount();
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long computeTotalCount() {
        return explorationService.getExplorationObject().getTotalCount();
    }
}
