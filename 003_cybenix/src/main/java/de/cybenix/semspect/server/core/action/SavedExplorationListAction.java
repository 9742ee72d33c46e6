/*
 * Returns every saved exploration as a list sorted by the saved exploration order, read from
 * explorationStore inside a read-only transaction.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.utils.transaction.TransactionType;

import java.util.stream.Collectors;

public class SavedExplorationListAction extends BaseAction implements Action<ListDTO<SavedExplorationDTO>> {

    SavedExplorationListAction(final SavedExplorationStore repository) {
        super(repository);
    }

    public ListDTO<SavedExplorationDTO> buildExplorationList() {
        try (CacheTransaction transaction = explorationStore.start(TransactionType.READ)) {
            try {
                // The sorted copy is completed before commit. On any Exception the transaction is
                // rolled back and the exception rethrown, and execute simply delegates here.
                ListDTO<SavedExplorationDTO> result = explorationStore.getAll().stream()
                    .sorted(ExpansionComparators.savedExplorationOrder())
                    .collect(Collectors.toCollection(ListDTO::new));
                transaction.commit();
                return result;
            } catch (final Exception e) {
                transaction.rollback();
                throw e;
            }
        }
    }

    @Override
    public ListDTO<SavedExplorationDTO> execute() {
        return buildExplorationList();
    }
}
