/*
 * Builds the dossier of one object. It looks up the object's super concepts through the concept
 * query, and the dossier factory derives a dossier spec from the category clause and those
 * concepts. The dossier data for the object is then queried under that spec, and the result is
 * laid out through the service factory. The same concept list and spec go to the layout, so data
 * and layout agree on the classes used.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.dossier.cache.DossierQuery;
import de.cybenix.semspect.server.core.factory.ServiceFactory;
import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.term.CategoryClause;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.DossierData;
import de.cybenix.semspect.server.core.model.dossierspec.DossierSpec;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;

import java.util.List;

import org.tinylog.Logger;

public class ObjectDossierComputation extends ActionBase2
		implements ObjectDossierAction {
	private final CategoryClause categoryClause;
	private final DossierQuery dossierQuery;
	private final DossierFactory dossierFactory;
	private final ServiceFactory serviceFactory;

	ObjectDossierComputation(Identifier objectId,
			CategoryClause categoryClause, ConceptQuery configProvider,
			DossierQuery dossierQuery, MessageSource context,
			DossierFactory dossierFactory, ServiceFactory serviceFactory) {
		super(objectId, configProvider, context);
		this.categoryClause = categoryClause;
		this.dossierQuery = dossierQuery;
		this.dossierFactory = dossierFactory;
		this.serviceFactory = serviceFactory;
	}

	public SemspectObjectDossierDTO fetchDossier() {
		Logger.debug("Fetching object dossier for {}", objectId);
		// The raw list of super concepts is read once and reused for both the spec and the layout.
		List classes = configProvider.superConcepts(objectId);
		DossierSpec spec = dossierFactory
				.create(categoryClause, classes);
		Logger.debug("Using following object config {}", spec);
		// Data is fetched only for the inherited object id, using the spec derived above.
		DossierData data = dossierQuery.getSingleDossier(objectId, spec);
		return serviceFactory.createLayout(data, objectId, classes, spec)
				.build();
	}

	@Override
	public DataTransferObject execute() {
		return this.fetchDossier();
	}
}
