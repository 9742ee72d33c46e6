/*
 * Builds a change detector for a Neo4j store and picks how context ids are obtained from the
 * store's change-detection setting. Label counts, and context ids when detection is enabled, are
 * supplied lazily. Each supplier call opens its own read transaction on the session, so the
 * session has to stay usable for as long as the returned detector calls them.
 */
package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.b.UnsupportedQueryException;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.DataModel;
import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;
import de.cybenix.semspect.server.core.service.change.ChangeDetectionSettings;
import de.cybenix.semspect.server.core.service.change.ChangeDetector;
import de.cybenix.semspect.server.core.service.change.ChangeDetectors;
import de.cybenix.semspect.server.core.service.change.ChangeQueryExecutor;
import de.cybenix.semspect.server.core.service.change.DataChangeMessageFactory;

import java.util.function.Supplier;

public class ChangeDetectionFactory {

    public static ChangeDetector detectChanges(InfoDTO.StoreDTO.DetectDataChanges detectDataChanges, Neo4jSession session, ChangeQueryExecutor queryExecutor, DataChangeMessageFactory dataChangeMessageFactory, DataModel model) {
        try(Neo4jTransaction tx = session.beginRead()) {
            // Counts new labels in a fresh read transaction on every call; try-with-resources
            // closes it once the count is returned.
            Supplier<Long> labels = () -> {
                try (Neo4jTransaction readTx = session.beginRead()) {
                    return readTx.countNewLabels();
                }
            };
            Supplier<ContextId> contextId;
            // With detection enabled, the context id is the transaction id of a newly opened read
            // transaction. It is taken anew on every call, not fixed once here.
            if (detectDataChanges == InfoDTO.StoreDTO.DetectDataChanges.ENABLED) {
                contextId = () -> {
                    try (Neo4jTransaction readTx = session.beginRead()) {
                        return ContextId.of(readTx.getTransactionId());
                    }
                };
            } else if (detectDataChanges == InfoDTO.StoreDTO.DetectDataChanges.DISABLED
                    || detectDataChanges == InfoDTO.StoreDTO.DetectDataChanges.UNAVAILABLE) {
                // Context detection is disabled => Just assume one global context.
                contextId = () -> ContextId.GLOBAL;
            } else {
                // Any other value, null included, fails every comparison above and ends here.
                throw new UnsupportedQueryException("Unknown detectDataChanges type: " + detectDataChanges);
            }

            // The raw setting is handed on together with both suppliers and the model.
            return ChangeDetectors.create(queryExecutor, dataChangeMessageFactory,
                    ChangeDetectionSettings.of(
                            contextId,
                            labels,
                            detectDataChanges
                    ), model
            );
        }
    }
}
