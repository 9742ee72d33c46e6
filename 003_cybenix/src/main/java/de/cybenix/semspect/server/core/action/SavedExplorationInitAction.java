/*
 * Re-inserts every stored saved exploration through an action built by the supplied factory,
 * placing each one under the folder it had before. The work spans two read-write transactions, one
 * on the exploration cache and one on the folder API. They are committed together and rolled back
 * together when a failure escapes. An exploration that fails to insert does not stop the run: it
 * is saved back disabled with its error message and moved to its former folder.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.semspect.server.core.folder.ExplorationFolderApi;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.service.transactioncache.CacheTransaction;
import de.cybenix.utils.function.TriFunction;
import de.cybenix.utils.pair.Pair;
import de.cybenix.utils.transaction.TransactionType;

import java.util.List;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class SavedExplorationInitAction implements InitTask{
    private final SavedExplorationCache explorationStore;
    private final ExplorationFolderApi lockProvider;
    /**
     * Receives the exploration, its former folder identifier and an empty text, and returns the
     * action that stores the exploration again.
     */
    private final TriFunction<SavedExplorationDTO, Identifier, Text, SavedExplorationAction> actionFactory;

    SavedExplorationInitAction(final SavedExplorationCache store,
                               final ExplorationFolderApi lockProvider,
                               final TriFunction<SavedExplorationDTO, Identifier, Text, SavedExplorationAction> actionFactory) {
        explorationStore = store;
        this.lockProvider = lockProvider;
        this.actionFactory = actionFactory;
    }


    public static SavedExplorationInitAction create(final SavedExplorationCache store,
                                                    final ExplorationFolderApi lockProvider,
                                                    final TriFunction<SavedExplorationDTO, Identifier, Text, SavedExplorationAction> actionFactory){
        return new SavedExplorationInitAction(store,
                lockProvider,
                actionFactory);

    }

    @Override
    public void perform() {
        Logger.info("Trying to initialize saved explorations");
        try (CacheTransaction transaction = explorationStore.beginTransaction(TransactionType.READ_WRITE);
             CacheTransaction lockProviderTransaction = lockProvider.beginTransaction(TransactionType.READ_WRITE)) {
            try {
                // Folders are looked up and the list is fully collected before refresh is called
                // and before any removal, so each former parent is still known afterwards.
                final List<Pair<SavedExplorationDTO, Identifier>> brokenExplorations = explorationStore.values().stream()
                    .map(dto -> Pair.of(dto, lockProvider.findFolder(ModelFactory.identifierOf(dto.getId()))))
                    .collect(Collectors.toList());

                lockProvider.refresh();

                for (final Pair<SavedExplorationDTO, Identifier> brokenPair : brokenExplorations){
                    final SavedExplorationDTO dto = brokenPair.key();
                    final Identifier oldParent = brokenPair.value();
                    final Identifier explorationId = ModelFactory.identifierOf(dto.getId());
                    // The old entry is removed before the insert attempt; on failure it is saved
                    // again under the same id.
                    explorationStore.remove(explorationId);
                    try {
                        // Cleared before the attempt so that a successful insert stores no
                        // leftover failure state.
                        dto.setDisabled(false);
                        dto.setErrorMessage(null);
                        //try to insert into correct folder
                        actionFactory.apply(dto, oldParent, Text.EMPTY).perform();

                        Logger.debug("Successfully inserted element next {}", dto);
                    } catch (final Throwable throwable) {
                        Logger.debug("Encountered error while processing {}. Error {} ", dto, throwable.getMessage());
                        // Exceptions thrown by save or moveExploration inside this handler are not
                        // caught here; they abort the whole run through the outer catch.
                        dto.setDisabled(true);
                        dto.setErrorMessage(throwable.getMessage());
                        //save exploration
                        explorationStore.save(explorationId, dto);
                        //ensure correct parent
                        lockProvider.moveExploration(oldParent, explorationId);
                    }
                }


                // The exploration transaction commits before the folder transaction, and
                // try-with-resources then closes them in reverse order of opening.
                transaction.commit();
                lockProviderTransaction.commit();
            } catch (final Throwable throwable) {
                // Both transactions are rolled back and the failure rethrown, so any failure
                // outside the per-exploration handler aborts the whole initialization.
                transaction.rollback();
                lockProviderTransaction.rollback();
                throw throwable;
            }

        }
    }
}
