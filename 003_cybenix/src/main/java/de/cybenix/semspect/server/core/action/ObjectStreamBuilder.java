/*
 * Supplies the object stream result for a dossier. DossierActions resolves the dossier into an
 * exploration using the dossier factory and store. The dossiers the exploration selects are
 * streamed, the objects of its root node are counted, and both are paired with the exploration's
 * spec.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.service.count.CountProvider;
import de.cybenix.semspect.server.core.dossier.cache.DossierQuery;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.semspect.server.core.model.node.Node2;
import de.cybenix.semspect.server.core.model.query.DossierExploration;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;
import de.cybenix.semspect.server.core.service.ordering.DossierFactory;

import java.util.stream.Stream;

public class ObjectStreamBuilder implements StreamResultSupplier {

	private final Dossier dossier;
	private final CountProvider countProvider;
	private final Store store;
	private final DossierQuery dossierQuery;
	private final DossierFactory dossierFactory;

	ObjectStreamBuilder(Dossier dossier, CountProvider countProvider,
			Store store, DossierQuery dossierQuery,
			DossierFactory dossierFactory) {
		this.dossier = dossier;
		this.countProvider = countProvider;
		this.store = store;
		this.dossierQuery = dossierQuery;
		this.dossierFactory = dossierFactory;
	}

	@Override
	public ObjectStreamResult getResult() {
		DossierExploration exploration = DossierActions.fetchDossier(dossier,
				dossierFactory, store);
		Stream stream = dossierQuery.queryDossiers(exploration);
		// The count comes from a separate count on the root node, so reading it does not consume
		// the stream.
		Long count = countProvider.count((Node2) exploration.getRootNode());
		return new ObjectStreamResult(stream, count, exploration.getSpec());
	}

	@Override
	public Object compute() {
		return getResult();
	}
}
