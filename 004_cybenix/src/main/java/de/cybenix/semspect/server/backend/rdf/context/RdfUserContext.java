/*
 * Base context that carries one scope's RDF database; RdfDatabaseContext creates it and casts base
 * contexts back to it to reach the database when building services.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.context.AbstractUserContext;
import de.cybenix.semspect.server.core.context.BaseContext;
import de.cybenix.semspect.server.core.context.ServerContext;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;

/**
 * Context holding the database of a scope.
 */
public class RdfUserContext extends AbstractUserContext implements BaseContext {
    private final DatabaseContext database;

    RdfUserContext(DatabaseContext database, ServerContext serverContext, ScopeIdentifier scopeIdentifier) {
        // The database's caption resolver is handed to the base class as its key mapper.
        super(serverContext, scopeIdentifier, database.getCaptionResolver());
        this.database = database;
    }

    public static RdfUserContext create(DatabaseContext database, ServerContext serverContext, ScopeIdentifier scopeIdentifier) {
        return new RdfUserContext(database, serverContext, scopeIdentifier);
    }

    public DatabaseContext getDatabase() {
        return database;
    }

}
