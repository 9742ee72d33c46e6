/*
 * Builds the tree description of a node through a ServiceFactory builder, accepting the node only
 * as a FilteredNode.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeTreeDescriptionDTO;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;

/**
 * Wrapper for loading a Node's NodeTreeDescription
 *
 */
public class NodeTreeDescriptionActionImpl implements NodeTreeDescriptionAction {

    private final Node2 node;
    private final ServiceFactory factory;

    public NodeTreeDescriptionActionImpl(Node2 node, ServiceFactory factory) {
        this.node = node;
        this.factory = factory;
    }

    public NodeTreeDescriptionDTO loadTree() {
        // orThrow is given FilteredNode.class and a supplier of a BadRequestException whose
        // message asks for a group rather than an object.
        return factory
                .createNodeDescriptionBuilder()
                .describe(node.orThrow(FilteredNode.class, () -> new BadRequestException("Requested treestate is a object. Must be group")));
    }

    @Override
    public DataTransferObject execute() {
        return loadTree();
    }
}
