/*
 * Binds a session context to an RDF exploration tree service. The backend's tree model is handed
 * to the base context at construction, and the backend itself is kept so session states can reach
 * it through getBackend.
 */
package de.cybenix.semspect.server.backend.rdf.context;

import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.instance.AbstractSessionContext;
import de.cybenix.semspect.server.core.instance.Services;
import de.cybenix.semspect.server.core.instance.SessionContext;
import de.cybenix.semspect.server.core.model.PrefixId;

public class RdfSessionContext extends AbstractSessionContext implements SessionContext {

    private final ExplorationTreeService backend;

    /**
     * Package-private, so code outside this package builds contexts through create.
     */
    RdfSessionContext(ExplorationTreeService backend, Services services, PrefixId prefixId) {
        super(services, prefixId, backend.getTreeModel());
        this.backend = backend;
    }

    public static RdfSessionContext create(ExplorationTreeService backend, Services services, PrefixId prefixId) {
        return new RdfSessionContext(backend, services, prefixId);
    }

    public ExplorationTreeService getBackend() {
        return backend;
    }
}
