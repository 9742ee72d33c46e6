/*
 * Resolves a definition to its node and runs an expansion from that node to the definition itself.
 * All result building is delegated to the QueryResultAction made by expansionFactory, which
 * receives the inherited maxObjects limit.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.service.execution.ExecutionContext;
import de.cybenix.utils.function.TriFunction;

import java.util.concurrent.ExecutorService;

import org.tinylog.Logger;

public class ExpandToAction extends ActionBase1 implements DossierNodeAction {
    private final Definition node;
    private final TriFunction<Node2, Definition, Long, QueryResultAction> expansionFactory;

    ExpandToAction(Definition node, long maxObjects, ExecutionContext context, ExecutorService service, TriFunction<Node2, Definition, Long, QueryResultAction> expansionFactory) {
        super(context, maxObjects, service);
        this.node = node;
        this.expansionFactory = expansionFactory;
    }

    public NodeDTO expand() {
        Logger.debug("Expanding to {}", node);
        // A definition with no resolvable node fails here with IllegalArgumentException before any
        // expansion action is created.
        Node2 resolved = node.findNode().orElseThrow(IllegalArgumentException::new);
        // The arguments go in as source node, target definition and object limit.
        return expansionFactory.apply(resolved, node, maxObjects).execute();
    }

    @Override
    public DataTransferObject execute() {
        return expand();
    }
}
