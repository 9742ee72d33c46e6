/*
 * Request context that also hands out a CypherQueryService; Neo4jSessionContext implements it with
 * a lazily built instance.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.neo4japp.clausebuilder.CypherQueryService;

public interface Neo4jScopedContext
        extends RequestContext {

    CypherQueryService getCypherQueryService();
}
