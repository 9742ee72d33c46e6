/*
 * Builds a revision tracker whose change context reads the database key lazily. A read transaction
 * is opened to record the starting key. The suppliers call computeKey when they are asked, giving
 * the current data version and the key distance since the start: a start of 100 and a current key
 * of 107 give 7 changes.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.ExplorationKey;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO.StoreDTO.DetectDataChanges;
import de.cybenix.semspect.server.core.versioning.ChangeContextImpl;
import de.cybenix.semspect.server.core.versioning.RevisionSlot;
import de.cybenix.semspect.server.core.versioning.RevisionStore;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;
import de.cybenix.semspect.server.core.versioning.RevisionTrackerImpl;
import de.cybenix.utils.transaction.TransactionType;

public class DataChangeDetector {

	public static RevisionTracker detectChanges(DetectDataChanges config, DatabaseContext rdfBackend,
			RevisionSlot sourceRevision, RevisionStore revisionStore, DataVersionId sourceVersion) {
		// The key is released when the try block ends, after the tracker has been built.
		try (ExplorationKey key = rdfBackend.start(TransactionType.READ)) {
			long startKey = key.getKey();

			return RevisionTrackerImpl.of(sourceRevision, revisionStore,
					// the change count is computed relative to the key read when the transaction was opened
					ChangeContextImpl.of(() -> ModelFactory.dataVersionIdOf(key.computeKey()),
							() -> key.computeKey() - startKey, config),
					sourceVersion);
		}
	}

}
