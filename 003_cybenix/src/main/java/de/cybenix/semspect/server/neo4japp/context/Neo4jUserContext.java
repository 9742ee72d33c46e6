package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.AbstractUserContext;
import de.cybenix.semspect.server.core.context.BaseContext;
import de.cybenix.semspect.server.core.context.ServerContext;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.registry.KeyMapper;

/**
 * Base context of one Neo4j database. The graph itself comes with each request, so it is not kept
 * here.
 */
public class Neo4jUserContext extends AbstractUserContext implements BaseContext {

    /**
     * The same key mapper goes to every builder and service of the graph, so they all map store
     * keys the same way.
     */
    Neo4jUserContext(ServerContext serverContext, ScopeIdentifier scopeIdentifier, KeyMapper keyMapper) {
        super(serverContext, scopeIdentifier, keyMapper);
    }

    public static Neo4jUserContext create(ServerContext serverContext, ScopeIdentifier scopeIdentifier, KeyMapper keyMapper) {
        return new Neo4jUserContext(serverContext, scopeIdentifier, keyMapper);
    }
}
