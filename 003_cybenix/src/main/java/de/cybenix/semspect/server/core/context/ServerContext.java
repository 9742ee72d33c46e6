/*
 * Per-transaction view of a user's server context: ExtendedServerContext plus queries, dossier
 * components, bindings, labels, facet configuration, messages, an executor, user roles, parameters
 * and the route. AbstractContext builds one per transaction through its factory and caches it for
 * that transaction.
 */
package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.component.binding.Bindings;
import de.cybenix.semspect.server.core.service.revision.ChangeSource;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.component.facetconfig.FacetConfigs;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.component.graph.dossier.DossierDefinitions;
import de.cybenix.semspect.server.core.dossier.cache.DossierQuery;
import de.cybenix.semspect.server.core.service.labels.LabelProvider;
import de.cybenix.semspect.server.core.component.maintenance.Maintenance;
import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.model.SessionId;
import de.cybenix.semspect.server.core.model.UserRole;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public interface ServerContext extends ExtendedServerContext
{
	Optional<SessionId> getOptionalModel();

	ConceptQuery getConceptQuery();

	DossierQuery getDossierQuery();

	DossierDefinitions getDossierDefinitions();

	Maintenance getMaintenance();

	DossierFactory getDossierFactory();

	Bindings getBindings();

	/**
	 * AbstractContext's commit uses this change source to persist and increment the backend data
	 * version.
	 */
	ChangeSource getChangeSource();

	ExecutorService getExecutorService();

	LabelProvider getLabelProvider();

	Set<UserRole> getHandles();

	FacetConfigs getFacetConfigs();

	ServiceFactory getServiceFactory();

	BoundMessages getMessages();

	ContextParameters getParameters();

	/**
	 * AbstractContext creates each context with the route of the transaction it is built for.
	 */
	Route getRoute();
}
