package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.traversal.TargetNode;
import de.cybenix.semspect.server.core.component.label.Labeler;
import de.cybenix.utils.collect.function.TriFunction;

import java.util.concurrent.ExecutorService;

import org.tinylog.Logger;

/**
 * Expands a filtered node by handing its first forward target, the node and the timeout to the
 * expander, which builds the real action.
 */
public class ExpandNodeAction extends AbstractServiceAction implements ExpandAction {

    private final FilteredNode node;
    private final TriFunction<TargetNode, FilteredNode, Long, ExpandTargetAction> expander;

    ExpandNodeAction(FilteredNode node, long timeout, Labeler labeler, ExecutorService backendImplTerminating, TriFunction<TargetNode, FilteredNode, Long, ExpandTargetAction> expander) {
        super(labeler, timeout, backendImplTerminating);
        this.node = node;
        this.expander = expander;
    }

    /**
     * Throws IllegalArgumentException when the node has no forward target.
     */
    public NodeDTO expand() {
        Logger.debug("Expanding to {}", node);
        return expander.apply(node.getFirstForwardTarget().orElseThrow(IllegalArgumentException::new),
                              node,
                              timeout).execute();
    }

    @Override
    public DataTransferObject execute() {
        return expand();
    }


}
