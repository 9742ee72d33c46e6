/*
 * Adds to a request context a getter for the DatabaseContext that Neo4jRequestContext passes to
 * its query builders.
 */
package de.cybenix.semspect.server.neo4japp.context;

import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.neo4japp.graph.dossierquery.DatabaseContext;

/**
 * A view on the neo4j context
 */
public interface Neo4jContextView extends RequestContext {

    public DatabaseContext getDatabaseContext();
}
