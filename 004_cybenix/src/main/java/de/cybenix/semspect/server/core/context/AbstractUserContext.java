/*
 * Implements the per-database context by keeping three things of its own: the scope identifier,
 * the key mapper and a revision store. Every other getter is forwarded to the ServerContext given
 * at construction. Nothing from the server context is cached, so each getter call asks the server
 * context anew. Several getters answer under a different name than the server method they read,
 * for instance getMessages reads getUserConfig and getResultCache reads getSessionService, so
 * tracing a service means following that pairing.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.filestore.ValueStore;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.json.ObjectConverter;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.BackendType;
import de.cybenix.semspect.server.core.model.ScopeIdentifier;
import de.cybenix.semspect.server.core.model.datatransferobject.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.MapDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.session.SessionManager;
import de.cybenix.semspect.server.core.versioning.RevisionStore;
import de.cybenix.semspect.server.core.versioning.RevisionStoreImpl;

/**
 * Base context of one database: the server-wide services come from the server context, the scope
 * and key mapper are given, and the revisions of the scope's users are kept in memory here.
 */
public abstract class AbstractUserContext implements BaseContext {

    /**
     * Held for the life of this context, and all shared services are read through it, so contexts
     * of different scopes built on one server context see the same services.
     */
    private final ServerContext serverContext;
    private final ScopeIdentifier scopeIdentifier;
    private final KeyMapper keyMapper;
    /**
     * Created with the context and never replaced, so each context object has its own revisions,
     * and two context objects for one scope would not share them.
     */
    private final RevisionStore revisions = new RevisionStoreImpl();

    protected AbstractUserContext(ServerContext serverContext, ScopeIdentifier scopeIdentifier, KeyMapper keyMapper) {
        this.serverContext = serverContext;
        this.scopeIdentifier = scopeIdentifier;
        this.keyMapper = keyMapper;
    }

    @Override
    public ScopeIdentifier getScopeIdentifier() {
        return scopeIdentifier;
    }

    @Override
    public BaseConverter getConverter() {
        return serverContext.getConverter();
    }

    @Override
    public LocalizedMessages getMessages() {
        return serverContext.getUserConfig();
    }

    @Override
    public ObjectConverter getObjectConverter() {
        return serverContext.getObjectConverter();
    }

    @Override
    public ConfigurationLookup getConfigurationLookup() {
        // The configuration lookup is the server's database service.
        return serverContext.getDatabaseService();
    }

    @Override
    public ValueStore<MapDTO<ListDTO<CustomCategoryDefinitionDTO>>> getCategories() {
        return serverContext.getCustomCategoryFileStore();
    }

    @Override
    public ValueStore<MapDTO<ListDTO<SavedExplorationDTO>>> getExplorations() {
        return serverContext.getSavedExplorationFileStore();
    }

    @Override
    public ValueStore<MapDTO<ListDTO<FolderDTO>>> getFolders() {
        return serverContext.getFolderFileStore();
    }

    @Override
    public LicenseConfig getTemplates() {
        // Templates come from the server's license service, while getQueries below reads the
        // server's license check.
        return serverContext.getLicenseService();
    }

    @Override
    public LicenseAllowances getQueries() {
        return serverContext.getLicenseCheck();
    }

    @Override
    public SessionManager getResultCache() {
        return serverContext.getSessionService();
    }

    @Override
    public BackendType getBackendType() {
        return serverContext.getBackendType();
    }

    @Override
    public RevisionStore getRevisionStore() {
        // Returns the same store object on every call, so changes made through it are seen by
        // every caller of this context.
        return revisions;
    }

    @Override
    public KeyMapper getKeyMapper() {
        return keyMapper;
    }
}
