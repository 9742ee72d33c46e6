package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.ServerException;
import de.cybenix.semspect.server.core.model.DataVersionId;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.versioning.ChangeContextImpl;
import de.cybenix.semspect.server.core.versioning.RevisionSlot;
import de.cybenix.semspect.server.core.versioning.RevisionStore;
import de.cybenix.semspect.server.core.versioning.RevisionTracker;
import de.cybenix.semspect.server.core.versioning.RevisionTrackerImpl;

import java.util.function.Supplier;

/**
 * Change tracker builder. The marker supplier provides either the current transaction id or the value
 * {@link ModelFactory#IGNORE} to ignore all data changes.
 */
public class DataChangeDetectorFactory {

	public static RevisionTracker createChangeDetector(InfoDTO.StoreDTO.DetectDataChanges detectChanges, TransactionalGraph graph, RevisionSlot counter, RevisionStore counterStore, DataVersionId frontendDataVersion) {
		try (GraphTransaction tx = graph.beginRead()) {
			Supplier labelChanger = () -> {
				try (GraphTransaction readTx = graph.beginRead()) {
					return readTx.getLabelChanges();
				}
			};
			final Supplier dataMarkerProvider;

			// ENABLED uses the id of a read transaction opened per call as the data marker. DISABLED and UNAVAILABLE
			// both yield IGNORE, so all data changes are ignored. Any other value throws.
			if (detectChanges == InfoDTO.StoreDTO.DetectDataChanges.ENABLED) {
				dataMarkerProvider = () -> {
					try (GraphTransaction readTx = graph.beginRead()) {
						return ModelFactory.dataVersionIdOf(readTx.getTransactionId());
					}
				};
			} else if (detectChanges == InfoDTO.StoreDTO.DetectDataChanges.DISABLED || detectChanges == InfoDTO.StoreDTO.DetectDataChanges.UNAVAILABLE) {
				dataMarkerProvider = () -> ModelFactory.IGNORE;
			} else {
				throw new ServerException("Unknown detectDataChanges type: " + detectChanges);
			}

			// The detection setting is passed on together with both suppliers, so the change
			// source also knows which mode produced the markers.
			return RevisionTrackerImpl.of(counter, counterStore, ChangeContextImpl.of(dataMarkerProvider, labelChanger, detectChanges), frontendDataVersion);
		}
	}
}
