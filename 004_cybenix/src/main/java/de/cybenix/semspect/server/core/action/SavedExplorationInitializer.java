/*
 * Re-creates every saved exploration at start-up, holding read-write transactions on both the
 * exploration store and the folder service. It first pairs each exploration with its parent
 * folder, clears all folder elements, and then, for each exploration, removes it and re-runs the
 * builder action with that parent. An exploration whose rebuild throws is put back disabled with
 * the error message and re-attached to its parent. Each entry is tried once, in stored order; a
 * failure outside the per-entry handling rolls back both transactions and is rethrown.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.cache.CacheTransaction;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.folders.FolderService;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;
import de.cybenix.utils.collect.function.TriFunction;
import de.cybenix.utils.pair.Pair;
import de.cybenix.utils.transaction.TransactionType;

import java.util.List;

import org.tinylog.Logger;

public class SavedExplorationInitializer implements Initializer
{

    private final SavedExplorationStore store;
    private final FolderService folderStore;

    private final TriFunction<SavedExplorationDTO, Identifier, Keyword, SavedExplorationAction> explorationBuilder;


    SavedExplorationInitializer(
            SavedExplorationStore store,
            FolderService folderStore,
            TriFunction<SavedExplorationDTO, Identifier, Keyword, SavedExplorationAction> explorationBuilder
    )
    {
        this.store = store;
        this.folderStore = folderStore;
        this.explorationBuilder = explorationBuilder;

    }

    public static SavedExplorationInitializer create(
            SavedExplorationStore store,
            FolderService folderStore,
            TriFunction<SavedExplorationDTO, Identifier, Keyword, SavedExplorationAction> explorationBuilder
    )
    {

        return new SavedExplorationInitializer(
                store,
                folderStore,
                explorationBuilder
        );
    }

    @Override
    public void initialize()
    {
        Logger.info("Trying to initialize saved explorations");
        try (CacheTransaction txStore = store.start(TransactionType.READ_WRITE);
             CacheTransaction txFolder = folderStore.start(TransactionType.READ_WRITE))
        {
            try
            {
                // toList runs every parent lookup now, before clearElements below empties the
                // folder contents those lookups read.
                List<Pair<SavedExplorationDTO, Identifier>> explorationsWithParents = this.store.getAll().stream()
                        .map(this::associateWithParent).toList();

                folderStore.clearElements();
                // each old entry is deleted first and then inserted again:
                for (Pair<SavedExplorationDTO, Identifier> entry : explorationsWithParents)
                {
                    var exploration = entry.key();
                    Identifier parent = entry.value();
                    var id = ModelFactory.identifierOf(exploration.getId());
                    store.remove(id);
                    boolean errorOccurred = false;
                    try
                    {
                        // Flags left from an earlier run are reset, so a successful rebuild is
                        // stored enabled.
                        exploration.setDisabled(false);
                        exploration.setErrorMessage(null);
                        // On success this method neither stores the exploration nor attaches it to
                        // a folder.
                        explorationBuilder.apply(exploration, parent, Keyword.EMPTY).execute();
                        Logger.debug("Successfully inserted element next {}", exploration);
                    }
                    catch (Throwable exception)
                    {
                        // Per-entry failures are caught here, so one broken exploration does not
                        // stop the loop.
                        errorOccurred = true;
                        Logger.debug("Encountered error while processing {}. Error {} ", exploration, exception.getMessage());

                        exploration.setDisabled(true);
                        exploration.setErrorMessage(exception.getMessage());
                    }
                    if (errorOccurred)
                    {
                        // the broken exploration is stored again, disabled:
                        store.put(id, exploration);
                        // Re-links the stored entry under the parent found before clearElements,
                        // restoring its folder position.
                        folderStore.addElement(parent, id);
                    }
                }
                // The exploration store commits before the folder transaction; both resources
                // close in the reverse order of opening.
                txStore.commit();
                txFolder.commit();
            }
            catch (Throwable e)
            {
                txStore.rollback();
                txFolder.rollback();
                throw e;
            }
        }

    }

    private Pair<SavedExplorationDTO, Identifier> associateWithParent(SavedExplorationDTO exploration)
    {
        Identifier parent = this.folderStore.findParentOf(ModelFactory.identifierOf(exploration.getId()));
        return Pair.of(exploration, parent);

    }


}
