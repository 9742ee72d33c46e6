/*
 * Supplies the tree with ExplorationNode instances, and gives each node it creates the same
 * exploration service that was passed to the factory.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.semspect.store.exploration.SemSpectExploration;
import de.cybenix.utils.collections.tree.NodeProperty;
import de.cybenix.utils.collections.tree.Tree;
import de.cybenix.utils.collections.tree.TreeNode;
import de.cybenix.utils.collections.tree.TreeNodeFactory;
import de.cybenix.utils.collections.tree.TreeRoot;

class ExplorationNodeFactory extends TreeNodeFactory {

    final SemSpectExploration explorationService;

    ExplorationNodeFactory(SemSpectExploration explorationService) {
        this.explorationService = explorationService;
    }

    public ExplorationNode createNode(Tree<ExplorationNode> parent, TreeRoot pseudoRoot, NodeProperty... properties) {
        return new ExplorationNode(this.explorationService, parent, pseudoRoot, properties);
    }

    @Override
    public TreeNode create(Tree pParent, TreeRoot pRoot, NodeProperty[] pProperties) {
        // The generic factory hook uses raw types and forwards to createNode, so a tree built with
        // this factory receives ExplorationNode objects.
        return this.createNode(pParent, pRoot, pProperties);
    }
}
