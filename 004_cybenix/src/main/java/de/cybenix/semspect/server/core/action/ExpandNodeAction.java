/*
 * Expansion is a one-step delegation. The stored node's first forward target becomes the new
 * starting point. The result is whatever NodeDTO the action built by the expander returns when
 * run. The object limit is handed to the superclass and read back as maxObjects when the expander
 * is called.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.utils.collect.function.TriFunction;

import java.util.concurrent.ExecutorService;

import org.tinylog.Logger;

/**
 * Expands a filtered node by handing its first forward target, the node and maxObjects to the
 * expander, which builds the real action.
 */
public class ExpandNodeAction extends AbstractServiceAction implements NodeExpansionAction {

    private final FilteredNode node;
    /**
     * Receives the forward target first, then the originating node, then the object limit, and
     * returns the action that does the real expansion.
     */
    private final TriFunction<FilteredNode, FilteredNode, Long, NodeExpansionAction> expander;

    ExpandNodeAction(FilteredNode node, long maxObjects, Labeler labeler, ExecutorService executor, TriFunction<FilteredNode, FilteredNode, Long, NodeExpansionAction> expander) {
        super(labeler, maxObjects, executor);
        this.node = node;
        this.expander = expander;
    }

    public NodeDTO expand() {
        Logger.debug("Expanding to {}", node);
        // Throws IllegalArgumentException in two cases: when the node has no forward target, and
        // when that target cannot be cast to FilteredNode. The produced action runs at once.
        return expander.apply(node.getFirstForwardTarget().orElseThrow(IllegalArgumentException::new).castTo(FilteredNode.class, IllegalArgumentException::new),
                              node,
                              maxObjects).execute();
    }

    @Override
    public NodeDTO execute() {
        return expand();
    }


}
