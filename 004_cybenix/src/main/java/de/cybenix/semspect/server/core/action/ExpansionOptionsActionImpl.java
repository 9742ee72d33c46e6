/*
 * Computes the context expansion options of a filtered node. It streams the nodes that the
 * ModelQuery returns for it into an expansion options builder from the ServiceFactory.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.mapping.ServiceFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.query.ModelQuery;

import java.util.stream.Stream;

/**
 * Wrapper for handling context expansions for a Group
 *
 */
public class ExpansionOptionsActionImpl implements ExpansionOptionsAction {

    private final FilteredNode node;
    private final ModelQuery modelQuery;
    private final ServiceFactory factory;

    public ExpansionOptionsActionImpl(FilteredNode node, ModelQuery modelQuery, ServiceFactory factory) {
        this.node = node;
        this.modelQuery = modelQuery;
        this.factory = factory;
    }

    public ExpansionOptionsDTO expand() {
        // The raw Stream is closed once buildExpansionOptions returns, so the builder has to read
        // everything it uses within that call.
        try (Stream expansions = modelQuery.streamNodes(node)){
            return factory.createExpansionOptionsBuilder().buildExpansionOptions(expansions);
        }
    }

    @Override
    public DataTransferObject execute() {
        return expand();
    }
}
